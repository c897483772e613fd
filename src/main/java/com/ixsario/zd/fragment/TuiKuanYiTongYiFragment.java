/*
 * Shows the shared list of refund orders fetched with state 2, with three row actions that send
 * edit requests with states 4, 1 and 3. TuiKuanMangerActivity.getOrderList fills the static
 * ytyTuiKuanEntities list, which the adapter reads directly; refreshView redraws it and sets the
 * pull mode. A tap records the row in item and the chosen state in actionType, then orderAction
 * posts a signed JSON request. On success, MyHttpUtilHelperCallback drops the row and uses
 * actionType to choose which list to reload and which iState to set.
 */
package com.ixsario.zd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.TuiKuanManagerAdapter;
import com.ixsario.zd.entity.OrderTuiKuanEntity;
import com.ixsario.zd.ui.ImagePagerActivity;
import com.ixsario.zd.ui.TuiKuanMangerActivity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 处理过的订单
 * 
 */
public class TuiKuanYiTongYiFragment extends Fragment {
	/**
	 * Inflated once and kept, so later onCreateView calls return the same view with its list and
	 * adapter.
	 */
	private View viewCustom;
	private PullToRefreshListView prsv_tk_manager;
	private LinearLayout ll_tk_manager_error;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;

	/**
	 * Rows per page for requests made by this fragment's list.
	 */
	public int rows = 10;
	/**
	 * One-based page; pull-down sets it back to 1 and pull-up increments it before each request.
	 */
	public int page = 1;

	private MyOnOrderActionLister myOnOrderActionLister;
	private TuiKuanManagerAdapter tuiKuanYtyAdapter;

	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	/**
	 * Row index saved at tap time; the success callback removes exactly this index, which assumes
	 * the shared list is unchanged in between.
	 */
	private int item = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_tk_manager, null);
			initView(viewCustom);
		}
		// A reused view can still be attached to the old container, and adding a view that has a
		// parent throws, so it is detached here.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}
		// The shared list is only fetched when empty, so switching back to this tab keeps rows
		// already loaded.
		if (TuiKuanMangerActivity.ytyTuiKuanEntities.size() == 0) {
			TuiKuanMangerActivity.getOrderList(Utils.getUserID(getActivity()),
					2, rows, page);
		}
		return viewCustom;
	}

	private void initView(View viewCustom) {
		prsv_tk_manager = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_tk_manager);
		ll_tk_manager_error = (LinearLayout) viewCustom
				.findViewById(R.id.ll_tk_manager_error);

		myOnOrderActionLister = new MyOnOrderActionLister();
		// The activity's own list is handed to the adapter, so any change to ytyTuiKuanEntities
		// shows up on notifyDataSetChanged.
		tuiKuanYtyAdapter = new TuiKuanManagerAdapter(getActivity(),
				myOnOrderActionLister, 2,
				TuiKuanMangerActivity.ytyTuiKuanEntities);
		prsv_tk_manager.setAdapter(tuiKuanYtyAdapter);

		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				TuiKuanMangerActivity.getOrderList(
						Utils.getUserID(getActivity()), 2, rows, page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented first: after page 1, one pull-up requests page 2, rows 11 to 20.
				page++;
				TuiKuanMangerActivity.getOrderList(
						Utils.getUserID(getActivity()), 2, rows, page);
			}

		};
		prsv_tk_manager.setOnRefreshListener(oListener2_active);
		helper = new HttpUtilHelper(getActivity(),
				new MyHttpUtilHelperCallback());
		loadingDialog = new LoadingDialog(getActivity());
	}

	/**
	 * When the list size equals total, pull-up is switched off so no more pages are requested;
	 * otherwise both directions stay on. Exceptions are only printed.
	 */
	public void refreshView(List<OrderTuiKuanEntity> orderEntities, int total) {
		try {
			tuiKuanYtyAdapter.notifyDataSetChanged();
			prsv_tk_manager.onRefreshComplete();

			// An empty list hides the list view and shows the error layout instead.
			if (orderEntities.size() == 0) {
				ll_tk_manager_error.setVisibility(View.VISIBLE);
				prsv_tk_manager.setVisibility(View.GONE);
			} else {
				ll_tk_manager_error.setVisibility(View.GONE);
				prsv_tk_manager.setVisibility(View.VISIBLE);
			}

			// Example: with total 12 and 10 rows per page, the first page gives 10 rows and BOTH
			// is kept; the second gives 12 and pull-up is turned off.
			if (orderEntities.size() == total) {
				prsv_tk_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				prsv_tk_manager.setMode(PullToRefreshBase.Mode.BOTH);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void orderAction(String loginbusinessId, String sRefundID, int state) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.refund.order.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("sRefundID", sRefundID);
			object.put("state", state);

			// Signed text is taken before "signature" is put, so the signature is computed over
			// the request fields alone.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(
					 Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			// Dialog stays up until a callback or the catch block below dismisses it.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}
	/**
	 * Written by the action handlers before orderAction and read in successCallback; the values 4,
	 * 1 and 3 are both the state sent and the key for the reload below, so a second tap before the
	 * reply replaces it.
	 */
	private int actionType = 1;  //操作类型

	public class MyOnOrderActionLister implements
			TuiKuanManagerAdapter.OnOrderActionLister {

		@Override
		public void onLeftActionLister(int position) {
			// Kept for successCallback, which removes this row once the server accepts the edit.
			item = position;
			// Left action sends state 4; on success the state-0 list is reloaded.
			actionType = 4;
			orderAction(
					Utils.getUserID(getActivity()),
					TuiKuanMangerActivity.ytyTuiKuanEntities.get(position).sId,
					actionType);

		}

		@Override
		public void onCenterActionLister(int position) {
			item = position;
			// Center action sends state 1; on success the state-1 list is reloaded.
			actionType = 1;
			orderAction(
					Utils.getUserID(getActivity()),
					TuiKuanMangerActivity.ytyTuiKuanEntities.get(position).sId,
					actionType);
		}

		@Override
		public void onRightActionLister(int position) {
			item = position;
			// Right action sends state 3; on success the state-5 list is reloaded.
			actionType = 3;
			orderAction(
					Utils.getUserID(getActivity()),
					TuiKuanMangerActivity.ytyTuiKuanEntities.get(position).sId,
					actionType);
		}

		@Override
		public void onImageLister(int position, ArrayList<String> imgUrls) {
			Intent toImagePagerActivity = new Intent(getActivity(),
					ImagePagerActivity.class);
			toImagePagerActivity.putStringArrayListExtra("image_urls", imgUrls);
			toImagePagerActivity.putExtra("image_index", position);
			startActivity(toImagePagerActivity);

		}

	}

	public class MyHttpUtilHelperCallback implements HttpUtilHelper.HttpUtilHelperCallback {

		@Override
		public void successCallback(int tag, String result) {
			
			try {
				// Closed before parsing, so a malformed reply does not leave the dialog showing.
				loadingDialog.dismiss();
				JSONObject object = new JSONObject(result);
				Utils.showToast(getActivity(), object.getString("message"));
				if(object.getBoolean("success")){
					// Removing the row locally keeps this list's page and scroll position instead
					// of fetching it again.
					TuiKuanMangerActivity.ytyTuiKuanEntities.remove(item);
					tuiKuanYtyAdapter.notifyDataSetChanged();
					if(TuiKuanMangerActivity.ytyTuiKuanEntities.size() == 0){
						ll_tk_manager_error.setVisibility(View.VISIBLE);
						prsv_tk_manager.setVisibility(View.GONE);
					}else{
						ll_tk_manager_error.setVisibility(View.GONE);
						prsv_tk_manager.setVisibility(View.VISIBLE);
					}

					// 标记当前退款查询状态并重新加载对应列表
					if(actionType == 1){
						// After a state-1 edit, iState becomes 1 and page 1 of the state-1 list,
						// 10 rows, is fetched.
						TuiKuanMangerActivity.iState = 1;
						TuiKuanMangerActivity.getOrderList(
								Utils.getUserID(getActivity()), 1, 10, 1);
					}else  if(actionType == 3){
						// For a state-3 edit, iState and the reload use 5 rather than 3.
						TuiKuanMangerActivity.iState = 5;
						TuiKuanMangerActivity.getOrderList(
								Utils.getUserID(getActivity()), 5, 10, 1);
					}else  if(actionType == 4){
						// For a state-4 edit, iState and the reload use 0.
						TuiKuanMangerActivity.iState = 0;
						TuiKuanMangerActivity.getOrderList(
								Utils.getUserID(getActivity()), 0, 10, 1);
					}
				}
			} catch (Exception e) {
				// Non-JSON replies or a missing "message" or "success" key end here with a failure
				// toast.
				Utils.showToast(getActivity(), "操作失败");
			}
		}

		@Override
		public void errorCallback(int tag) {
			// The row is left in place on failure, so the user can retry the same action.
			loadingDialog.dismiss();
			Utils.showToast(getActivity(), "操作失败");

		}

	}
}
