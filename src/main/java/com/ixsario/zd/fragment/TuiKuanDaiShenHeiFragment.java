/*
 * Shows the refund requests waiting for review and lets the user act on one with the center or
 * right button. The rows live in TuiKuanMangerActivity's static dshTuiKuanEntities, so loading is
 * handed to the activity's getOrderList with state 0, and the activity reports back through
 * refreshView. An action sends an edit request with state 1 (center) or 2 (right), remembering the
 * row index and which button was used. When it succeeds, the callback removes that row, sets the
 * activity's iState and reloads the first page of the list for state 1 or 2.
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
import com.ixsario.zd.adapter.TuiKuanManagerAdapter.OnOrderActionLister;
import com.ixsario.zd.entity.OrderTuiKuanEntity;
import com.ixsario.zd.ui.ImagePagerActivity;
import com.ixsario.zd.ui.TuiKuanMangerActivity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshBase.Mode;
import com.ixsario.zd.weight.PullToRefreshBase.OnRefreshListener2;
import com.ixsario.zd.weight.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 待审核
 * 
 * 
 */
public class TuiKuanDaiShenHeiFragment extends Fragment {
	/** 是否刷新列表 */
	public static boolean isRefresh = true;
	/**
	 * Public paging values; page is only passed on to the activity and is never rolled back here.
	 */
	public int rows = 10;
	public int page = 1;

	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	private String strSign;

	private MyOnOrderActionLister myOnOrderActionLister;
	private TuiKuanManagerAdapter tuiKuanDshAdapter;

	private PullToRefreshListView prsv_tk_manager;
	private LinearLayout ll_tk_manager_error;
	private OnRefreshListener2<ListView> oListener2_active;
	private View viewCustom;

	/**
	 * Index of the row being acted on, saved before the request so the success callback removes
	 * that same row; a second tap before the reply overwrites it.
	 */
	private int item = 0;
	/**
	 * True for the right button (state 2) and false for the center button (state 1); it picks
	 * which state list is reloaded after success.
	 */
	private boolean isReturn = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and then reused, and it is detached from any old parent before
		// being returned.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_tk_manager, null);
			initView(viewCustom);
		}
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}

		// Unlike a plain cache check, both must hold: the shared list must be empty and isRefresh
		// must be true.
		if (TuiKuanMangerActivity.dshTuiKuanEntities.size() == 0
				&& isRefresh) {
			// The activity loads the rows into its static dshTuiKuanEntities and reports back
			// through refreshView.
			TuiKuanMangerActivity.getOrderList(
					Utils.getUserID(getActivity()), 0, rows, page);
		}

		return viewCustom;
	}

	private void initView(View viewCustom) {
		prsv_tk_manager = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_tk_manager);
		ll_tk_manager_error = (LinearLayout) viewCustom
				.findViewById(R.id.ll_tk_manager_error);

		myOnOrderActionLister = new MyOnOrderActionLister();
		// The adapter is given the activity's static list, so rows loaded by the activity appear
		// once refreshView calls notifyDataSetChanged.
		tuiKuanDshAdapter = new TuiKuanManagerAdapter(getActivity(),
				myOnOrderActionLister, 1,
				TuiKuanMangerActivity.dshTuiKuanEntities);
		prsv_tk_manager.setAdapter(tuiKuanDshAdapter);
		oListener2_active = new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads state 0 from the first page.
				page = 1;
				TuiKuanMangerActivity.getOrderList(
						Utils.getUserID(getActivity()), 0, rows, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks the activity for the next page of state 0.
				page++;
				TuiKuanMangerActivity.getOrderList(Utils.getUserID(getActivity()), 0, rows, page);

			}
		};
		prsv_tk_manager.setOnRefreshListener(oListener2_active);
		helper = new HttpUtilHelper(getActivity(),
				new MyHttpUtilHelperCallback());
		loadingDialog = new LoadingDialog(getActivity());

	}

	/**
	 * Called with the rows loaded so far and the server total; it swaps in the empty placeholder
	 * when there are no rows. With total 12 and 10 rows, it sets BOTH so pull-up can load more;
	 * with 12 of 12, only pull-down stays. Any exception, such as from a call made before initView
	 * has run, is ignored.
	 */
	public void refreshView(List<OrderTuiKuanEntity> orderEntities, int total) {
		try {
			tuiKuanDshAdapter.notifyDataSetChanged();
			prsv_tk_manager.onRefreshComplete();
			if (orderEntities.size() == 0) {
				ll_tk_manager_error.setVisibility(View.VISIBLE);
				prsv_tk_manager.setVisibility(View.GONE);
			} else {
				ll_tk_manager_error.setVisibility(View.GONE);
				prsv_tk_manager.setVisibility(View.VISIBLE);
			}
			if (orderEntities.size() == total)
				prsv_tk_manager.setMode(Mode.PULL_FROM_START);
			else
				prsv_tk_manager.setMode(Mode.BOTH);
		} catch (Exception e) {
		}
	}

	/** 退款__同意，拒绝 */
	private void orderAction(String loginbusinessId, String sRefundID, int state) {
		// This fragment sends only this request type, so the callback does not branch on the tag.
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

			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	public class MyOnOrderActionLister implements OnOrderActionLister {
		@Override
		public void onLeftActionLister(int position) {

		}

		@Override
		public void onCenterActionLister(int position) {
					
			// Center action sends state 1 for the refund id of the tapped row.
			item = position;
			isReturn = false;
			orderAction(Utils.getUserID(getActivity()), TuiKuanMangerActivity.dshTuiKuanEntities.get(position).sId, 1);
		}

		@Override
		public void onRightActionLister(int position) {
			item = position;
			isReturn = true;
			// Right action sends state 2 for the refund id of the tapped row.
			orderAction(Utils.getUserID(getActivity()), TuiKuanMangerActivity.dshTuiKuanEntities.get(position).sId, 2);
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

	public class MyHttpUtilHelperCallback implements HttpUtilHelperCallback {

		@Override
		public void successCallback(int tag, String result) {
			try {
				loadingDialog.dismiss();
				JSONObject object = new JSONObject(result);
				Utils.showToast(getActivity(), object.getString("message"));
				if (object.getBoolean("success")) {
					// Only on success is the row at the saved index removed from the shared list.
					TuiKuanMangerActivity.dshTuiKuanEntities.remove(item);
					tuiKuanDshAdapter.notifyDataSetChanged();

					if ( TuiKuanMangerActivity.dshTuiKuanEntities.size() == 0) {
						ll_tk_manager_error.setVisibility(View.VISIBLE);
						prsv_tk_manager.setVisibility(View.GONE);
					} else {
						ll_tk_manager_error.setVisibility(View.GONE);
						prsv_tk_manager.setVisibility(View.VISIBLE);
					}
					
					// 刷新处理后状态对应的列表
					if (isReturn){
						TuiKuanMangerActivity.iState = 2;
						TuiKuanMangerActivity.getOrderList(
								Utils.getUserID(getActivity()), 2, 10, 1);
					}
					else{
						TuiKuanMangerActivity.iState = 1;
						TuiKuanMangerActivity.getOrderList(
								Utils.getUserID(getActivity()), 1, 10, 1);
					}
					
				}
			} catch (Exception e) {
				// Malformed JSON or a missing key gives a generic failure toast; the list is not
				// changed.
				Utils.showToast(getActivity(), "操作失败");
			}
		}

		@Override
		public void errorCallback(int tag) {
			// A network failure leaves the row in place, so the user can try the action again.
			loadingDialog.dismiss();
			Utils.showToast(getActivity(), "操作失败");
		}
	}

}
