/*
 * Shows the shared list of refund orders fetched with state 1 in a pull-to-refresh list, and lets
 * the right-hand action on a row send an edit request with state 4 for that refund.
 * TuiKuanMangerActivity.getOrderList fills the static yjjTuiKuanEntities list, and the adapter
 * reads that list directly; refreshView then redraws it and sets the pull mode from the loaded
 * count and the server total. A tap stores the row index in item, and orderAction posts a signed
 * JSON request. On success, MyHttpUtilHelperCallback removes that row and reloads the state-2
 * list.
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
public class TuiKuanYiJuJueFragment extends Fragment {
	/**
	 * Inflated once and reused across onCreateView calls, so the list and adapter survive when the
	 * fragment's view is recreated.
	 */
	private View viewCustom;
	private PullToRefreshListView prsv_tk_manager;
	private LinearLayout ll_tk_manager_error;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;

	/**
	 * Page size sent with every list request from this fragment.
	 */
	public int rows = 10;
	/**
	 * One-based page number; pull-down resets it to 1 and pull-up advances it before requesting.
	 */
	public int page = 1;

	private MyOnOrderActionLister myOnOrderActionLister;
	private TuiKuanManagerAdapter tuiKuanYjjAdapter;

	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	/**
	 * Index of the row whose action is in flight; the success callback removes this index from the
	 * shared list, so the list must keep its order between the tap and the reply.
	 */
	private int item = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_tk_manager, null);
			initView(viewCustom);
		}
		// A cached view may still be attached to the previous container, and Android will not add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}
		// The list lives in the activity, so it is fetched only when empty; returning to the tab
		// with rows already loaded makes no request.
		if (TuiKuanMangerActivity.yjjTuiKuanEntities.size() == 0) {
			TuiKuanMangerActivity.getOrderList(Utils.getUserID(getActivity()),
					1, rows, page);
		}
		return viewCustom;
	}

	private void initView(View viewCustom) {
		prsv_tk_manager = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_tk_manager);
		ll_tk_manager_error = (LinearLayout) viewCustom
				.findViewById(R.id.ll_tk_manager_error);

		myOnOrderActionLister = new MyOnOrderActionLister();
		// The adapter gets the activity's list itself, so removals and reloads on that list show
		// after notifyDataSetChanged without passing a new list.
		tuiKuanYjjAdapter = new TuiKuanManagerAdapter(getActivity(),
				myOnOrderActionLister, 3,
				TuiKuanMangerActivity.yjjTuiKuanEntities);
		prsv_tk_manager.setAdapter(tuiKuanYjjAdapter);

		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				TuiKuanMangerActivity.getOrderList(
						Utils.getUserID(getActivity()), 1, rows, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page is advanced before the request, so after page 1 the next pull-up asks for
				// page 2, rows 11 to 20.
				page++;
				TuiKuanMangerActivity.getOrderList(
						Utils.getUserID(getActivity()), 1, rows, page);
			}

		};
		prsv_tk_manager.setOnRefreshListener(oListener2_active);
		helper = new HttpUtilHelper(getActivity(),
				new MyHttpUtilHelperCallback());
		loadingDialog = new LoadingDialog(getActivity());
	}

	/**
	 * When the list size equals total, pull-up is switched off so no further page is requested;
	 * otherwise both directions stay on. Any exception, such as a call before initView, is
	 * dropped.
	 */
	public void refreshView(List<OrderTuiKuanEntity> orderEntities, int total) {
		try {
			tuiKuanYjjAdapter.notifyDataSetChanged();
			prsv_tk_manager.onRefreshComplete();

			// With zero rows the error layout replaces the list, so the tab is not left blank.
			if (orderEntities.size() == 0) {
				ll_tk_manager_error.setVisibility(View.VISIBLE);
				prsv_tk_manager.setVisibility(View.GONE);
			} else {
				ll_tk_manager_error.setVisibility(View.GONE);
				prsv_tk_manager.setVisibility(View.VISIBLE);
			}

			// Example: with total 25 and 10 rows per page, the list grows to 10, 20, then 25 rows;
			// only after the third page do size and total match and pull-up stop.
			if (orderEntities.size() == total) {
				prsv_tk_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				prsv_tk_manager.setMode(PullToRefreshBase.Mode.BOTH);
			}

		} catch (Exception e) {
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

			// The text to sign is captured before "signature" is added, so the signature covers
			// only the request fields above.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(
					Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			// Shown just before sending; either callback or the catch block below dismisses it.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	public class MyOnOrderActionLister implements
			TuiKuanManagerAdapter.OnOrderActionLister {

		@Override
		public void onLeftActionLister(int position) {
		}

		@Override
		public void onCenterActionLister(int position) {
		}

		@Override
		public void onRightActionLister(int position) {
			// Remembered for the success callback, because the reply itself does not say which row
			// was acted on.
			item = position;
			orderAction(
					Utils.getUserID(getActivity()),
					TuiKuanMangerActivity.yjjTuiKuanEntities.get(position).sId, 4);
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
				// Dismissed first so that a reply that fails to parse still closes the dialog.
				loadingDialog.dismiss();
				JSONObject object = new JSONObject(result);
				Utils.showToast(getActivity(), object.getString("message"));
				if(object.getBoolean("success")){
					// The row is removed locally instead of reloading this list, which keeps the
					// current page and scroll position.
					TuiKuanMangerActivity.yjjTuiKuanEntities.remove(item);
					tuiKuanYjjAdapter.notifyDataSetChanged();
					if(TuiKuanMangerActivity.yjjTuiKuanEntities.size() == 0){
						ll_tk_manager_error.setVisibility(View.VISIBLE);
						prsv_tk_manager.setVisibility(View.GONE);
					}else{
						ll_tk_manager_error.setVisibility(View.GONE);
						prsv_tk_manager.setVisibility(View.VISIBLE);
					}
					// 标记当前退款查询状态
					TuiKuanMangerActivity.iState = 2;
					// Sets the refresh flag on TuiKuanDaiShenHeiFragment and empties
					// dshTuiKuanEntities before asking for page 1 of the state-2 list, so that
					// list holds no earlier rows when the reload arrives.
					TuiKuanDaiShenHeiFragment.isRefresh = true;
					TuiKuanMangerActivity.dshTuiKuanEntities.clear();
					TuiKuanMangerActivity.getOrderList(
							Utils.getUserID(getActivity()), 2, 10, 1);
				}
			} catch (Exception e) {
				// A reply that is not JSON or lacks "message" or "success" lands here and shows a
				// failure toast.
				Utils.showToast(getActivity(), "操作失败");
			}
		}

		@Override
		public void errorCallback(int tag) {
			// Nothing in the list changes on failure, so the row stays and the action can be tried
			// again.
			loadingDialog.dismiss();
			Utils.showToast(getActivity(), "操作失败");

		}

	}
}
