/*
 * Lists a business's goods in three tabs (all, on shelf and off shelf), each shown by its own
 * fragment, and lets goods be moved on or off the shelf. The network helper, loading dialog,
 * search box and the three entity lists are static, so the public static getGoodsList and
 * goodAction work without an instance once initView has set them. onDestroy clears the lists
 * because they outlive the activity. goodType records the visible tab and decides which list a tag
 * 1 reply fills and which tab is reloaded after a successful tag 2 shelf change.
 */
package com.ixsario.zd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.GoodEntity;
import com.ixsario.zd.fragment.AllGoodListFrament;
import com.ixsario.zd.fragment.SjGoodListFrament;
import com.ixsario.zd.fragment.XjGoodListFrament;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class GoodListActivity extends FragmentActivity implements HttpUtilHelper.HttpUtilHelperCallback{
    //我的商品、商家上架、商家下架
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.tv_goodlist_sj)
	private TextView tv_goodlist_sj;
	@ViewInject(R.id.tv_goodlist_xj)
	private TextView tv_goodlist_xj;
	@ViewInject(R.id.et_goodlist_search)
	private static EditText et_goodlist_search;
	@ViewInject(R.id.v_goodlist_sj)
	private View v_goodlist_sj;
	@ViewInject(R.id.v_goodlist_xj)
	private View v_goodlist_xj;
	private static HttpUtilHelper helper;
	private static LoadingDialog loadingDialog;
	private static String strSign;
	public static List<GoodEntity> allGoodEntities = new ArrayList<GoodEntity>();
	public static List<GoodEntity> sGoodEntities = new ArrayList<GoodEntity>();
	public static List<GoodEntity> xGoodEntities = new ArrayList<GoodEntity>();
	private AllGoodListFrament allGoodListFrament;
	private SjGoodListFrament sjGoodListFrament;
	private XjGoodListFrament xjGoodListFrament;
	private int goodType = 0;//0代表全查，1代表已上架，2代表已下架
	public  static String keyword = "";
	private boolean isShelfTab = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodlist);
		MyApplication.addActivity(this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are static, so without clearing them here a later instance would start with
		// the previous screen's goods.
		allGoodEntities.clear();
		sGoodEntities.clear();
		xGoodEntities.clear();
		strSign = "";
	}
		
	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("我的商品");
		 FragmentManager manager=getSupportFragmentManager();
		 FragmentTransaction transaction = manager.beginTransaction();
		 allGoodListFrament = new AllGoodListFrament();
		 sjGoodListFrament = new SjGoodListFrament();
		 xjGoodListFrament = new XjGoodListFrament();
		 // Only the all-goods fragment is attached at start; the other two are created now and
		 // swapped in by the tab clicks.
		 transaction.replace(R.id.ll_goodlist, allGoodListFrament);
		 transaction.commit();
		 helper = new HttpUtilHelper(this, this);
		 loadingDialog = new LoadingDialog(this);
	}

	public void onClick(View v) {
		// Handle item selection
	    FragmentManager managerCenter = getSupportFragmentManager();
		 FragmentTransaction transactionCenter = managerCenter.beginTransaction();
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.ll_goodlist_search: //搜索
		    // isShelfTab is true while the sj or xj tab is showing. A search always returns to the
		    // all tab.
		    if(isShelfTab) {
		    	transactionCenter.replace(R.id.ll_goodlist, allGoodListFrament);
				transactionCenter.commit();
				isShelfTab = false;
		    }
		    
			tv_goodlist_sj.setSelected(false);
			v_goodlist_sj.setSelected(false);
			tv_goodlist_xj.setSelected(false);
			v_goodlist_xj.setSelected(false);
			goodType = 0;
			// A search resets the all tab to page 1 and queries with type -1, so the results span
			// both shelf states and replace the current list. The keyword itself is read from the
			// box inside getGoodsList.
			allGoodListFrament.page = 1;
			getGoodsList(Utils.getUserID(this),-1, allGoodListFrament.rows, allGoodListFrament.page);
			break;
		case R.id.rl_goodlist_sj://上架
		    isShelfTab = true;
			// Tapping an already selected tab does nothing. Otherwise the tab is highlighted, its
			// fragment is swapped in and the search text is cleared, and no request is made here.
			if(!tv_goodlist_sj.isSelected()) {
				tv_goodlist_sj.setSelected(true);
				v_goodlist_sj.setSelected(true);
				tv_goodlist_xj.setSelected(false);
				v_goodlist_xj.setSelected(false);
				
				transactionCenter.replace(R.id.ll_goodlist, sjGoodListFrament);
				transactionCenter.commit();
				goodType = 1;
				
				et_goodlist_search.setText("");
			}
			break;
		case R.id.rl_goodlist_xj://下架
		    isShelfTab = true;
			if(!tv_goodlist_xj.isSelected()) {
				tv_goodlist_sj.setSelected(false);
				v_goodlist_sj.setSelected(false);
				tv_goodlist_xj.setSelected(true);
				v_goodlist_xj.setSelected(true);
				
				transactionCenter.replace(R.id.ll_goodlist, xjGoodListFrament);
				transactionCenter.commit();
				goodType = 2;
				
				et_goodlist_search.setText("");
			}
			break;
			
		}	
	}	

	/**
	 * 获取商家的商品列表
	 * @param loginbusinessId 商家登录id
	 * @param type 根据状态查询，-1不传，0返回已下架商品，1返回上架商品
	 * @param rows 分页每页显示行数
	 * @param page 分页页码
	 */
	public static void getGoodsList(String loginbusinessId, int type,int rows, int page) {
		try {
			Utils.logCat("type=========>"+type);
			// The keyword is read from the search box on each call, so a request uses whatever the
			// box holds at that moment. The value is also stored in the public static keyword.
			keyword = et_goodlist_search.getText().toString();
			RequestParams params = new RequestParams("UTF-8");
			JSONObject objectParam = new JSONObject();
			objectParam.put("rows", rows);
			objectParam.put("page", page);
			objectParam.put("keyword", keyword);

			JSONObject object = new JSONObject();
			object.put("method", "business.goods.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			// Paging and the keyword travel in a nested param object, while type sits at the top
			// level.
			object.put("param", objectParam);
			object.put("type", type);
			
			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");

			// helper and loadingDialog are static and set only in initView, so it must have run
			// first. Tag 1 marks the reply as a list page.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 修改商品上下架
	 * @param loginbusinessId 商家登录id
	 * @param sGoodsID 商品id
	 * @param state 状态 0：返回商品已下架，1：返回商品上架
	 */
	public static void goodAction(String loginbusinessId, String sGoodsID, int state) {
		try {
			keyword = et_goodlist_search.getText().toString();
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.goods.shelves.state.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("sGoodsID", sGoodsID);
			object.put("state", state);

			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");

			loadingDialog.show();
			// Tag 2 lets successCallback treat the reply as a shelf change and reload the visible
			// tab.
			helper.doCommandHttpJson(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			switch (tag) {
			case 1://list
				if(object.getBoolean("success")) {
					JSONObject dataObject = object.getJSONObject("data");
					JSONArray listArray = dataObject.getJSONArray("data");
					// The target list is chosen from goodType at the time the reply arrives, not
					// from the type that was requested.
					if(goodType == 0) {
						getAllGoodEntity(listArray);
					} else if(goodType == 1) {
						getSgoodEntity(listArray);
					} else if(goodType == 2) {
						getXgoodEntity(listArray);
					}
				} else {
					// On a failed reply the server message is shown and the current tab's list is
					// closed; it is emptied only if page 1 was requested.
					Utils.showToast(this, object.getString("message"));
					closeList(goodType);
				}
				break;
			case 2://action
				// The server message is shown whether or not the change succeeded.
				Utils.showToast(this, object.getString("message"));
				if(object.getBoolean("success")) {
					// After a change, the visible tab goes back to page 1 and reloads, and the
					// other fragments get isRefresh set, since the item's new state also changes
					// what they list. goodType 1 requests type 1 and goodType 2 requests type 0,
					// matching the on-shelf and off-shelf meanings of type.
					if(goodType == 0) {
						allGoodListFrament.page = 1;
						sjGoodListFrament.isRefresh = true;
						xjGoodListFrament.isRefresh = true;
						allGoodListFrament.isRefresh = true;
						getGoodsList(Utils.getUserID(this),-1, allGoodListFrament.rows, allGoodListFrament.page);
					} else if(goodType == 1) {
						sjGoodListFrament.page = 1;
						xjGoodListFrament.isRefresh = true;
						allGoodListFrament.isRefresh = true;
						getGoodsList(Utils.getUserID(this),1, sjGoodListFrament.rows, sjGoodListFrament.page);
					} else if(goodType == 2) {
						xjGoodListFrament.page = 1;
						sjGoodListFrament.isRefresh = true;
						allGoodListFrament.isRefresh = true;
						getGoodsList(Utils.getUserID(this),0, xjGoodListFrament.rows, xjGoodListFrament.page);
					}
				}
				break;
			}
		} catch (Exception e) {
			// Any parse or missing-key error, for either tag, ends the current tab's loading
			// state.
			closeList(goodType);
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		// Only a failed list load closes a list; a failed shelf change just shows a toast.
		if(tag == 1) {
			closeList(goodType);
			Utils.showToast(this, "获取商品失败");
		} else {
			Utils.showToast(this, "商品操作失败");
		}
	}
	
	/**
	 * The parameter shadows the field. A failure on page 1 empties that tab's list, while a
	 * failure on a later page keeps what is already loaded: if page 3 fails, pages 1 and 2 stay.
	 */
	private void closeList(int goodType) {
		if(goodType == 0) {
			if(allGoodListFrament.page == 1) {
				allGoodEntities.clear();
			}
			allGoodListFrament.closeList();
		} else if(goodType == 1) {
			if(sjGoodListFrament.page == 1) {
				sGoodEntities.clear();
			}
			sjGoodListFrament.closeList();
		} else if(goodType == 2) {
			if(xjGoodListFrament.page == 1) {
				xGoodEntities.clear();
			}
			xjGoodListFrament.closeList();
		}
	}
	
	/**
	 * Page 1 replaces the list and later pages append to it; page 1 with 10 items followed by page
	 * 2 with 10 items gives 20. Each array element is read as a string and mapped to a GoodEntity.
	 * If any element fails, closeList runs and refresh is skipped, but elements added before the
	 * failure stay in the list.
	 */
	private void getAllGoodEntity(JSONArray listArray) {
		try {
			if(allGoodListFrament.page == 1) {
				allGoodEntities.clear();
			}
			for (int i = 0; i < listArray.length(); i++) {
				allGoodEntities.add(UtilJSONHelper.getSingleBean(listArray.getString(i), GoodEntity.class));
			}
			allGoodListFrament.refresh(allGoodEntities);
		} catch (Exception e) {
			allGoodListFrament.closeList();
		}
	}
	
	/**
	 * Same page rule as getAllGoodEntity, filling the on-shelf list.
	 */
	private void getSgoodEntity(JSONArray listArray) {
		try {
			if(sjGoodListFrament.page == 1) {
				sGoodEntities.clear();
			}
			for (int i = 0; i < listArray.length(); i++) {
				sGoodEntities.add(UtilJSONHelper.getSingleBean(listArray.getString(i), GoodEntity.class));
			}
			sjGoodListFrament.refresh(sGoodEntities);
		}catch (Exception e) {
			sjGoodListFrament.closeList();
		}
	}
	
	/**
	 * Same page rule as getAllGoodEntity, filling the off-shelf list.
	 */
	private void getXgoodEntity(JSONArray listArray) {
		try {
			if(xjGoodListFrament.page == 1) {
				xGoodEntities.clear();
			}
			for (int i = 0; i < listArray.length(); i++) {
				xGoodEntities.add(UtilJSONHelper.getSingleBean(listArray.getString(i), GoodEntity.class));
			}
			xjGoodListFrament.refresh(xGoodEntities);
		} catch (Exception e) {
			xjGoodListFrament.closeList();
		}
	}
}
