/*
 * Shows four order tabs, each a fragment swapped into one container, and fills them from a signed
 * JSON order-list request. getOrderList is static and uses the static helper and dialog that
 * initView sets. The reply comes back to successCallback, whose tag picks which of the four static
 * lists and fragments to update. Each list is cleared when its fragment's page is 1 and appended
 * to otherwise, so paging builds the list up until onDestroy empties all four. The selected flag
 * on the tab text views is the selection state that onClick and the back handling read.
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
import com.ixsario.zd.entity.OrderEntity;
import com.ixsario.zd.fragment.OrderDfhFragment;
import com.ixsario.zd.fragment.OrderDshFragment;
import com.ixsario.zd.fragment.OrderDxfFragment;
import com.ixsario.zd.fragment.OrderYwcFragment;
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

/**
 * 订单管理Activity
 * 
 */

public class OrderListManagerActivity extends FragmentActivity implements
		HttpUtilHelper.HttpUtilHelperCallback {

	/**
	 * Static, so they hold the rows loaded so far for each tab apart from any one instance; the
	 * handlers below append to them and pass each whole list to refreshView.
	 */
	public static List<OrderEntity> dxfOrderEntities = new ArrayList<OrderEntity>();
	public static List<OrderEntity> dfhOrderEntities = new ArrayList<OrderEntity>();
	public static List<OrderEntity> dshOrderEntities = new ArrayList<OrderEntity>();
	public static List<OrderEntity> ywcOrderEntities = new ArrayList<OrderEntity>();
	private OrderDxfFragment dxfFragment;
	private OrderDfhFragment dfhFragment;
	private OrderDshFragment dshFragment;
	private OrderYwcFragment ywcFragment;
	/**
	 * Last total read from a successful reply of any tab; it goes with every refreshView call,
	 * including those in the catch branches.
	 */
	private int total = 0;
	@ViewInject(R.id.tv_order_dxf)
	private TextView tv_order_dxf;
	@ViewInject(R.id.tv_order_dfh)
	private TextView tv_order_dfh;
	@ViewInject(R.id.tv_order_dsh)
	private TextView tv_order_dsh;
	@ViewInject(R.id.tv_order_ywc)
	private TextView tv_order_ywc;
	@ViewInject(R.id.v_order_dxf)
	private View v_order_dxf;
	@ViewInject(R.id.v_order_dfh)
	private View v_order_dfh;
	@ViewInject(R.id.v_order_dsh)
	private View v_order_dsh;
	@ViewInject(R.id.v_order_ywc)
	private View v_order_ywc;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	private static HttpUtilHelper helper;
	private static LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_manager);
		// The helper and dialog set in initView are static, so getOrderList can be called from
		// other screens; it works only after this activity has been created, and it uses the
		// instance created most recently.
		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared lists lets the next instance start empty.
		dxfOrderEntities.clear();
		dfhOrderEntities.clear();
		dshOrderEntities.clear();
		ywcOrderEntities.clear();
	}

	private void initView() {
		// Injection must run before the lines below, which use the @ViewInject fields.
		ViewUtils.inject(this);
		tv_title_name.setText("订单管理");
		// The dxf tab starts selected to match the fragment placed below; onClick and onKeyDown
		// rely on this flag to know which tab shows.
		tv_order_dxf.setSelected(true);
		v_order_dxf.setSelected(true);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// All four fragments are made once here, and every later replace reuses these same
		// objects, so their fields such as page persist across tab switches.
		dxfFragment = new OrderDxfFragment();
		dfhFragment = new OrderDfhFragment();
		dshFragment = new OrderDshFragment();
		ywcFragment = new OrderYwcFragment();
		transaction.replace(R.id.ll_tk_manager, dxfFragment);
		transaction.commit();
		// The activity is both context and callback, so replies arrive at successCallback or
		// errorCallback below.
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * Handles the four tab rows and the back button. A tab case runs only when that tab is not
	 * already selected: it selects its own text and indicator views, clears the other three pairs
	 * and swaps in its fragment. A transaction is begun on every click but committed only in those
	 * branches.
	 */
	public void onClick(View view) {
		FragmentManager managerCenter = getSupportFragmentManager();
		FragmentTransaction transactionCenter = managerCenter
				.beginTransaction();
		switch (view.getId()) {
		case R.id.rl_order_dxf:
			if (!tv_order_dxf.isSelected()) {
				tv_order_dxf.setSelected(true);
				v_order_dxf.setSelected(true);
				tv_order_dfh.setSelected(false);
				v_order_dfh.setSelected(false);
				tv_order_dsh.setSelected(false);
				v_order_dsh.setSelected(false);
				tv_order_ywc.setSelected(false);
				v_order_ywc.setSelected(false);
				transactionCenter.replace(R.id.ll_tk_manager, dxfFragment);
				transactionCenter.commit();
			}
			break;
		case R.id.rl_order_dfh:
			if (!tv_order_dfh.isSelected()) {
				tv_order_dxf.setSelected(false);
				v_order_dxf.setSelected(false);
				tv_order_dfh.setSelected(true);
				v_order_dfh.setSelected(true);
				tv_order_dsh.setSelected(false);
				v_order_dsh.setSelected(false);
				tv_order_ywc.setSelected(false);
				v_order_ywc.setSelected(false);
				transactionCenter.replace(R.id.ll_tk_manager, dfhFragment);
				transactionCenter.commit();
			}
			break;
		case R.id.rl_order_dsh:
			if (!tv_order_dsh.isSelected()) {
				tv_order_dxf.setSelected(false);
				v_order_dxf.setSelected(false);
				tv_order_dfh.setSelected(false);
				v_order_dfh.setSelected(false);
				tv_order_dsh.setSelected(true);
				v_order_dsh.setSelected(true);
				tv_order_ywc.setSelected(false);
				v_order_ywc.setSelected(false);
				transactionCenter.replace(R.id.ll_tk_manager, dshFragment);
				transactionCenter.commit();
			}
			break;
		case R.id.rl_order_ywc:
			if (!tv_order_ywc.isSelected()) {
				tv_order_dxf.setSelected(false);
				v_order_dxf.setSelected(false);
				tv_order_dfh.setSelected(false);
				v_order_dfh.setSelected(false);
				tv_order_dsh.setSelected(false);
				v_order_dsh.setSelected(false);
				tv_order_ywc.setSelected(true);
				v_order_ywc.setSelected(true);
				transactionCenter.replace(R.id.ll_tk_manager, ywcFragment);
				transactionCenter.commit();
			}
			break;
		case R.id.ll_title_back:
			// Before closing, the first tab is restored.
			if (!tv_order_dxf.isSelected()) {
				dxfFragment.isRefresh = false;
				transactionCenter.replace(R.id.ll_tk_manager, dxfFragment);
				transactionCenter.commit();
			}
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取订单列表
	 * 
	 * @param loginbusinessId
	 */
	public static void getOrderList(String loginbusinessId, int iOrderState,
			int iSendType, int rows, int page) {
		// The string passed to buildSign is taken before signature is put, so the signature covers
		// every other field; the body sent is built by setSign from that same string.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject objectParam = new JSONObject();
			// rows and page go in a nested param object, not at the top level.
			objectParam.put("rows", rows);
			objectParam.put("page", page);
			JSONObject object = new JSONObject();
			object.put("method", "business.order.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("iOrderState", iOrderState);
			// The send type is sent, under the key sSendType, only for state 1. Traced through the
			// tag below: state 1 with send type 0 gives tag 1 (dxf), state 1 with send type 2
			// gives tag 2 (dfh), state 2 gives 3 (dsh) and state 3 gives 4 (ywc).
			if (iOrderState == 1) {
				object.put("sSendType", iSendType);
			}
			object.put("param", objectParam);
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			// Shown before the request goes out; it is dismissed in successCallback, errorCallback
			// or the catch below.
			loadingDialog.show();
			// The tag names the tab that asks, 1 to 4: state 1 with send type 0 or another, then
			// states 2 and 3.
			helper.doCommandHttpJson(params, iOrderState == 1 ? (iSendType == 0 ? 1 : 2) : iOrderState + 1);
		} catch (Exception e) {
			e.printStackTrace();
			// Covers an exception thrown after the dialog was shown, such as from
			// doCommandHttpJson.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			// Dismissed first so the dialog closes even when parsing below throws, since the catch
			// is empty.
			loadingDialog.dismiss();
			// Tags outside 1 to 4 are ignored.
			switch (tag) {
			case 1:
			case 2:
			case 3:
			case 4:
				// The response is routed by the tab that asked for it, so it fills that tab's list
				// even when another tab has been selected since.
				if (tag == 1) {
					getDxfOrderList(result);
				} else if (tag == 2) {
					getDfhOrderList(result);
				} else if (tag == 3) {
					getDshOrderList(result);
				} else {
					getYwcOrderList(result);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void errorCallback(int tag) {
		// A failed request leaves every list and fragment as it was; only the dialog and a toast
		// react.
		loadingDialog.dismiss();
		Utils.showToast(this, "获取数据失败");
	}

	/**
	 * 待消费订单列表
	 * 
	 * @param strOrderList
	 */
	private void getDxfOrderList(String strOrderList) {
		// Page 1 means a fresh load, so the list is emptied first; later pages append. The page is
		// read from the fragment, not from the request, so it must already hold the page asked
		// for. For example, with rows 10, a page 2 reply of 10 entries after a full first page
		// leaves 20 in dxfOrderEntities.
		try {
			if (dxfFragment.page == 1) {
				dxfOrderEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			// If "data" or "total" is missing from a successful reply, the catch redraws the list
			// with the previous total.
			if (object.getBoolean("success")) {
				total = object.getJSONObject("data").getInt("total");
				dxfOrderEntities.addAll(UtilJSONHelper.getListOrders(object
						.getJSONObject("data").getString("data")));
			} else {
				// With success false the list is left as cleared or loaded, and it is still
				// redrawn below with the previous total.
				Utils.showToast(this, object.getString("message"));
			}
			// The fragment gets the whole accumulated list, not just this reply's rows.
			dxfFragment.refreshView(dxfOrderEntities, total);
		} catch (Exception e) {
			dxfFragment.refreshView(dxfOrderEntities, total);
		}
	}

	/**
	 * 待发货订单列表
	 * 
	 * @param strOrderList
	 */
	private void getDfhOrderList(String strOrderList) {
		// Same steps as getDxfOrderList, for the dfh list and fragment that tag 2 selects.
		try {
			if (dfhFragment.page == 1) {
				dfhOrderEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			if (object.getBoolean("success")) {
				total = object.getJSONObject("data").getInt("total");
				dfhOrderEntities.addAll(UtilJSONHelper.getListOrders(object
						.getJSONObject("data").getString("data")));
			} else {
				Utils.showToast(this, object.getString("message"));
			}
			dfhFragment.refreshView(dfhOrderEntities, total);
		} catch (Exception e) {
			dfhFragment.refreshView(dfhOrderEntities, total);
		}
	}

	/**
	 * 待收货订单列表
	 * 
	 * @param strOrderList
	 */
	private void getDshOrderList(String strOrderList) {
		// Same steps as getDxfOrderList, for the dsh list and fragment that tag 3 selects.
		try {
			if (dshFragment.page == 1) {
				dshOrderEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			if (object.getBoolean("success")) {
				total = object.getJSONObject("data").getInt("total");
				dshOrderEntities.addAll(UtilJSONHelper.getListOrders(object
						.getJSONObject("data").getString("data")));
			} else {
				Utils.showToast(this, object.getString("message"));
			}
			dshFragment.refreshView(dshOrderEntities, total);
		} catch (Exception e) {
			dshFragment.refreshView(dshOrderEntities, total);
		}
	}

	/**
	 * 已完成订单列表
	 * 
	 * @param strOrderList
	 */
	private void getYwcOrderList(String strOrderList) {
		// Same steps as getDxfOrderList, for the ywc list and fragment that tag 4 selects.
		try {
			if (ywcFragment.page == 1) {
				ywcOrderEntities.clear();
			}
			JSONObject object = new JSONObject(strOrderList);
			if (object.getBoolean("success")) {
				total = object.getJSONObject("data").getInt("total");
				ywcOrderEntities.addAll(UtilJSONHelper.getListOrders(object
						.getJSONObject("data").getString("data")));
			} else {
				Utils.showToast(this, object.getString("message"));
			}
			ywcFragment.refreshView(ywcOrderEntities, total);
		} catch (Exception e) {
			ywcFragment.refreshView(ywcOrderEntities, total);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and does the same as the ll_title_back click: the dxf fragment is
		// put back when another tab shows, then the activity closes. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!tv_order_dxf.isSelected()) {
				FragmentManager managerCenter = getSupportFragmentManager();
				FragmentTransaction transactionCenter = managerCenter
						.beginTransaction();
				dxfFragment.isRefresh = false;
				transactionCenter.replace(R.id.ll_tk_manager, dxfFragment);
				transactionCenter.commit();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
