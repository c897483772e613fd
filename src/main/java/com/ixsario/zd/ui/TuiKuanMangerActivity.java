/*
 * Shows refund orders split into four status tabs (pending, agreed, rejected, completed), swapping
 * one fragment at a time into a shared container and marking the active tab by setting both its
 * label and underline selected. Tab clicks and getOrderList set the static iState. getOrderList is
 * static, but it uses the static helper and loadingDialog, so it works only after an instance has
 * run initView. Replies come back through the HttpUtilHelper callbacks tagged with the requested
 * status code. Each code has a parser that fills the matching static list and passes it to its
 * fragment's refreshView together with the reported total.
 */
package com.ixsario.zd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.OrderTuiKuanEntity;
import com.ixsario.zd.fragment.TuiKuanDaiShenHeiFragment;
import com.ixsario.zd.fragment.TuiKuanYiJuJueFragment;
import com.ixsario.zd.fragment.TuiKuanYiTongYiFragment;
import com.ixsario.zd.fragment.TuiKuanYiWanChengFragment;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/*
 * 退款管理
 */
public class TuiKuanMangerActivity extends FragmentActivity implements
		HttpUtilHelper.HttpUtilHelperCallback
{
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.tv_tk_dsh)
	private TextView tv_tk_dsh;
	@ViewInject(R.id.v_tk_dsh)
	private View v_tk_dsh;
	@ViewInject(R.id.tv_tk_yty)
	private TextView tv_tk_yty;
	@ViewInject(R.id.v_tk_yty)
	private View v_tk_yty;
	@ViewInject(R.id.tv_tk_yju)
	private TextView tv_tk_yju;
	@ViewInject(R.id.v_tk_yju)
	private View v_tk_yjj;
	@ViewInject(R.id.tv_tk_ywc)
	private TextView tv_tk_ywc;
	@ViewInject(R.id.v_tk_ywc)
	private View v_tk_ywc;
	
	/**
	 * Static so the static getOrderList can use them; each initView replaces both with ones bound
	 * to the newest activity instance.
	 */
	private static LoadingDialog loadingDialog;
	private static HttpUtilHelper helper;
	private TuiKuanDaiShenHeiFragment tkDshFragment;
	private TuiKuanYiJuJueFragment tkYjjFragment;
	private TuiKuanYiTongYiFragment tkYtyFragment;
	private TuiKuanYiWanChengFragment tkYwcFragment;

	/**
	 * The four lists are static, so their contents outlive fragment swaps; they are emptied only
	 * by a page-1 reply for that status or by onDestroy.
	 */
	public static List<OrderTuiKuanEntity> dshTuiKuanEntities = new ArrayList<OrderTuiKuanEntity>();// 待审核退款订单
	public static List<OrderTuiKuanEntity> ytyTuiKuanEntities = new ArrayList<OrderTuiKuanEntity>();// 已同意退款订单
	public static List<OrderTuiKuanEntity> yjjTuiKuanEntities = new ArrayList<OrderTuiKuanEntity>();// 已拒绝退款订单
	public static List<OrderTuiKuanEntity> ywcTuiKuanEntities = new ArrayList<OrderTuiKuanEntity>();// 已完成退款订单
	public static int iState = 0; // 0 待审核 1 已拒绝 2 已同意 5 已完成

	/**
	 * One total is shared by all tabs, so an error refresh for one status passes the total from
	 * the most recent parsed reply, whichever status that reply was for.
	 */
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuikuanmanager);
		MyApplication.addActivity(TuiKuanMangerActivity.this);
		initView();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Emptying the static lists here means a later instance starts with no orders left over
		// from this one.
		dshTuiKuanEntities.clear();
		ytyTuiKuanEntities.clear();
		yjjTuiKuanEntities.clear();
		ywcTuiKuanEntities.clear();
		// Puts the pending fragment's static isRefresh flag back to true after the back handlers
		// set it to false.
		TuiKuanDaiShenHeiFragment.isRefresh = true;
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		ViewUtils.inject(this);
		tv_title_name.setText("退款管理");
		// The pending tab starts selected to match the fragment that is committed first below.
		tv_tk_dsh.setSelected(true);
		v_tk_dsh.setSelected(true);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// All four fragments are created once and reused on every tab switch, so each keeps its
		// own page field between visits.
		tkDshFragment = new TuiKuanDaiShenHeiFragment();// 待审核
		tkYtyFragment = new TuiKuanYiTongYiFragment();// 已同意
		tkYjjFragment = new TuiKuanYiJuJueFragment();// 已拒绝
		tkYwcFragment = new TuiKuanYiWanChengFragment();// 已完成
		transaction.replace(R.id.ll_tk_manager, tkDshFragment);
		transaction.commit();
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view)
	{
		FragmentManager managerCenter = getSupportFragmentManager();
		FragmentTransaction transactionCenter = managerCenter.beginTransaction();

		switch (view.getId())
		{
		case R.id.rl_tk_dsh:// 待审核
			// iState changes even when the tab is already selected; the selected check below only
			// avoids re-committing the fragment already on screen.
			iState = 0;
			if (!tv_tk_dsh.isSelected()) {
				tv_tk_dsh.setSelected(true);
				v_tk_dsh.setSelected(true);
				tv_tk_yty.setSelected(false);
				v_tk_yty.setSelected(false);
				tv_tk_yju.setSelected(false);
				v_tk_yjj.setSelected(false);
				tv_tk_ywc.setSelected(false);
				v_tk_ywc.setSelected(false);
				transactionCenter.replace(R.id.ll_tk_manager, tkDshFragment);
				transactionCenter.commit();
			}
			break;

		case R.id.rl_tk_yty:// 已同意
			iState = 2;
			if (!tv_tk_yty.isSelected()) {
				tv_tk_dsh.setSelected(false);
				v_tk_dsh.setSelected(false);
				tv_tk_yty.setSelected(true);
				v_tk_yty.setSelected(true);
				tv_tk_yju.setSelected(false);
				v_tk_yjj.setSelected(false);
				tv_tk_ywc.setSelected(false);
				v_tk_ywc.setSelected(false);
				transactionCenter.replace(R.id.ll_tk_manager, tkYtyFragment);
				transactionCenter.commit();
			}
			break;

		case R.id.rl_tk_yju:// 已拒绝
			iState = 1;
			if (!tv_tk_yju.isSelected()) {
				tv_tk_dsh.setSelected(false);
				v_tk_dsh.setSelected(false);
				tv_tk_yty.setSelected(false);
				v_tk_yty.setSelected(false);
				tv_tk_yju.setSelected(true);
				v_tk_yjj.setSelected(true);
				tv_tk_ywc.setSelected(false);
				v_tk_ywc.setSelected(false);
				transactionCenter.replace(R.id.ll_tk_manager, tkYjjFragment);
				transactionCenter.commit();
			}
			break;

		case R.id.rl_tk_ywc:// 已完成
			iState = 5;
			if (!tv_tk_ywc.isSelected()) {
				tv_tk_dsh.setSelected(false);
				v_tk_dsh.setSelected(false);
				tv_tk_yty.setSelected(false);
				v_tk_yty.setSelected(false);
				tv_tk_yju.setSelected(false);
				v_tk_yjj.setSelected(false);
				tv_tk_ywc.setSelected(true);
				v_tk_ywc.setSelected(true);
				transactionCenter.replace(R.id.ll_tk_manager, tkYwcFragment);
				transactionCenter.commit();
			}
			break;

		case R.id.ll_title_back://返回按钮
			// Leaving from another tab first swaps the pending fragment back in with iState 0 and
			// isRefresh false, then finishes.
			if (!tv_tk_dsh.isSelected()) {
				iState = 0;
				TuiKuanDaiShenHeiFragment.isRefresh = false;
				transactionCenter.replace(R.id.ll_tk_manager, tkDshFragment);
				transactionCenter.commit();
			}
			finish();
			break;

		default:
			break;
		}
	}
	public static void getOrderList(String loginbusinessId, int iState, int rows,int page)
	{
		// The static iState is overwritten with the requested status, and errorCallback later
		// routes by this value instead of by tag.
		TuiKuanMangerActivity.iState = iState;
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject objectParam = new JSONObject();
			// Paging values go inside the nested "param" object, not at the top level of the
			// request.
			objectParam.put("rows", rows);
			objectParam.put("page", page);

			JSONObject object = new JSONObject();
			object.put("method", "business.refund.order.get.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("iState", iState);
			object.put("param", objectParam);
			// The text to sign is taken before "signature" is added, so the signature is not part
			// of it, and the body is built from that same text through Utils.setSign.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			// The dialog is shown before the request and dismissed in successCallback,
			// errorCallback or the catch below.
			loadingDialog.show();
			// The tag carries the state asked for, so the reply fills that list.
			helper.doCommandHttpJson(params, iState);
		} catch (Exception e)
		{
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	// 网络请求成功回调方法
	@Override
	public void successCallback(int tag, String result)
	{
		try
		{
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			// When "success" is false only the message is shown, and no fragment is refreshed.
			if (!object.getBoolean("success"))
			{
				Utils.showToast(TuiKuanMangerActivity.this, object.getString("message"));
			} else
			{
				// The total is read before dispatch, so even the catch path below has a current
				// value whenever "data" parsed.
				total = object.getJSONObject("data").getInt("total");
				switch (tag)
				{
				case 0:// 待审核退款列表
					getDshOrderList(result);
					break;

				case 1:// 已拒绝退款列表
					getYjjOrderList(result);
					break;

				case 2:// 已同意退款列表
					getYtyOrderList(result);
					break;

				case 5:// 已完成退款列表
					getYwcOrderList(result);
					break;

				default:
					break;
				}

			}
		} catch (Exception e)
		{
			Utils.showToast(TuiKuanMangerActivity.this, "获取数据失败");
			switch (tag)
			{
			case 0:// 待审核退款列表
				tkDshFragment.refreshView(dshTuiKuanEntities, total);
				break;

			case 1:// 已拒绝退款列表
				tkYjjFragment.refreshView(yjjTuiKuanEntities, total);
				break;

			case 2:// 已同意退款列表
				tkYtyFragment.refreshView(ytyTuiKuanEntities, total);
				break;

			case 5:// 已完成退款列表
				tkYwcFragment.refreshView(ywcTuiKuanEntities, total);
				break;

			default:
				break;
			}
		}
	}

	// 网络请求失败回调方法
	@Override
	public void errorCallback(int tag)
	{
		loadingDialog.dismiss();
		Utils.showToast(TuiKuanMangerActivity.this, "获取数据失败");
		// Dispatch uses iState, the status most recently set by a tab click or getOrderList,
		// because no reply is available to read.
		switch (iState)
		{
		case 0:// 待审核退款列表
			tkDshFragment.refreshView(dshTuiKuanEntities, total);
			break;

		case 1:// 已拒绝退款列表
			tkYjjFragment.refreshView(yjjTuiKuanEntities, total);
			break;

		case 2:// 已同意退款列表
			tkYtyFragment.refreshView(ytyTuiKuanEntities, total);
			break;

		case 5:// 已完成退款列表
			tkYwcFragment.refreshView(ywcTuiKuanEntities, total);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置待审核订单列表
	 */
	private void getDshOrderList(String strOrderList)
	{
		try
		{
			// Page 1 replaces the list and later pages append to it; with 10 rows, page 1 then
			// page 2 leaves 20 entries.
			if(tkDshFragment.page == 1){
				dshTuiKuanEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			// If "data" or "total" is missing, this throws, and the catch still refreshes the
			// fragment with the list as it stands, already emptied when page is 1.
			total = object.getJSONObject("data").getInt("total");
			if (object.getBoolean("success"))
			{
				dshTuiKuanEntities.addAll(UtilJSONHelper.getListTuiKuanOrders(object.getString("data")));
			} else
			{
				Utils.showToast(this, object.getString("message"));
			}
			tkDshFragment.refreshView(dshTuiKuanEntities, total);
		} catch (Exception e)
		{
			// The fragment is refreshed on every path, even when parsing fails partway.
			tkDshFragment.refreshView(dshTuiKuanEntities, total);
		}
	}

	/**
	 * 设置已同意订单列表
	 */
	private void getYtyOrderList(String strOrderList)
	{
		try
		{
			// Same flow as the pending parser, applied to the agreed list and fragment.
			if(tkYtyFragment.page == 1){
				ytyTuiKuanEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			total = object.getJSONObject("data").getInt("total");
			if (object.getBoolean("success"))
			{
				ytyTuiKuanEntities.addAll(UtilJSONHelper.getListTuiKuanOrders(object.getString("data")));
			} else
			{
				Utils.showToast(this, object.getString("message"));
			}
			tkYtyFragment.refreshView(ytyTuiKuanEntities,total);
		} catch (Exception e)
		{
			tkYtyFragment.refreshView(ytyTuiKuanEntities,total);
		}
	}

	/**
	 * 设置已拒绝订单列表
	 */
	private void getYjjOrderList(String strOrderList)
	{
		try
		{
			// Same flow as the pending parser, applied to the rejected list and fragment.
			if(tkYjjFragment.page == 1){
				yjjTuiKuanEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			total = object.getJSONObject("data").getInt("total");
			if (object.getBoolean("success"))
			{
				yjjTuiKuanEntities.addAll(UtilJSONHelper.getListTuiKuanOrders(object.getString("data")));
			} else
			{
				Utils.showToast(this, object.getString("message"));
			}
			tkYjjFragment.refreshView(yjjTuiKuanEntities,total);
		} catch (Exception e)
		{
			tkYjjFragment.refreshView(yjjTuiKuanEntities,total);
		}
	}

	/**
	 * 设置已完成订单列表
	 */
	private void getYwcOrderList(String strOrderList)
	{
		try
		{
			// Same flow as the pending parser, applied to the completed list and fragment.
			if(tkYwcFragment.page == 1){
				ywcTuiKuanEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			total = object.getJSONObject("data").getInt("total");
			if (object.getBoolean("success"))
			{
				ywcTuiKuanEntities.addAll(UtilJSONHelper.getListTuiKuanOrders(object.getString("data")));
			} else
			{
				Utils.showToast(this, object.getString("message"));
			}
			tkYwcFragment.refreshView(ywcTuiKuanEntities,total);
		} catch (Exception e)
		{
			tkYwcFragment.refreshView(ywcTuiKuanEntities,total);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key repeats the title back button's steps before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (!tv_tk_dsh.isSelected()) {
				iState = 0;
				TuiKuanDaiShenHeiFragment.isRefresh = false;
				FragmentManager managerCenter = getSupportFragmentManager();
				FragmentTransaction transactionCenter = managerCenter.beginTransaction();
				transactionCenter.replace(R.id.ll_tk_manager, tkDshFragment);
				transactionCenter.commit();
			}
			finish();
			// Returning true consumes the key, so the default back handling in super does not run.
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
