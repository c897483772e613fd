/*
 * Shows a paged list of withdrawal records together with two balances, the usable and the frozen
 * amount. Each request is a JSON object with method, timestamp, nonce and user id that is
 * serialized, turned into the body by Utils.setSign and sent through one HttpUtilHelper; tag 1
 * marks the record list and tag 2 the balances, and the shared callback branches on that tag. The
 * page counter is shared between the pull listeners and the callback: a page-1 response replaces
 * the list, later pages append, and a failed list request steps the page back. The inflated view
 * is kept and reused across onCreateView calls.
 */
package com.ixsario.zd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.TiXianAdapter;
import com.ixsario.zd.entity.TiXianRecordEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.NoScrollListView;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshBase.Mode;
import com.ixsario.zd.weight.PullToRefreshBase.OnRefreshListener2;
import com.ixsario.zd.weight.PullToRefreshScrollView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支出
 * 
 * 
 */
public class TiXianFragment extends Fragment {
	/**
	 * Static, so one value is shared by every instance; when true, the next onCreateView reloads
	 * page 1 even if rows are cached, and a successful page-1 response sets it back to false.
	 */
	public static boolean isRefresh = false; // true还原状态
	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	/**
	 * Each request builder overwrites this with the request JSON as it was before the signature
	 * key was added.
	 */
	private String strSign;

	private NoScrollListView nslv_szjl;
	private TiXianAdapter adapter;

	/**
	 * The adapter holds this same list, so the callback clears or appends to it and then only
	 * needs notifyDataSetChanged.
	 */
	private List<TiXianRecordEntity> recordEntities = new ArrayList<TiXianRecordEntity>();

	private OnRefreshListener2<ScrollView> oListener2_active;
	private PullToRefreshScrollView prsv_szjl_page;
	private View viewCustom;

	/**
	 * page is 1-based and is advanced before a request is sent, then rolled back if that request
	 * fails.
	 */
	private int rows = 10, page = 1;

	private TextView tv_szjl_allcode, tv_szjl_txdjjf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once keeps the loaded rows and widgets when the fragment's view is
		// recreated.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_shouzhi, null);
			initView(viewCustom);
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}

		// Nothing is fetched when rows are already cached and no refresh was asked for; resetting
		// page to 1 makes the response replace the list.
		if (recordEntities.size() == 0 || isRefresh) {
			page = 1;
			getTiXianRecord(Utils.getUserID(getActivity()), rows, page);
		}

		return viewCustom;
	}

	private void initView(View viewCustom) {
		prsv_szjl_page = (PullToRefreshScrollView) viewCustom
				.findViewById(R.id.prsv_szjl_page);
		nslv_szjl = (NoScrollListView) viewCustom.findViewById(R.id.nslv_szjl);

		tv_szjl_allcode = (TextView) viewCustom
				.findViewById(R.id.tv_szjl_allcode);
		tv_szjl_txdjjf = (TextView) viewCustom
				.findViewById(R.id.tv_szjl_txdjjf);

		adapter = new TiXianAdapter(getActivity(), recordEntities);
		nslv_szjl.setAdapter(adapter);

		helper = new HttpUtilHelper(getActivity(),
				new MyHttpUtilHelperCallback());
		loadingDialog = new LoadingDialog(getActivity());

		oListener2_active = new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down starts again from the first page and also reloads the balances.
				page = 1;
				getTiXianRecord(Utils.getUserID(getActivity()), rows, page);
				getIntegral(Utils.getUserID(getActivity()));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// If this page fails, the callback decrements it, so page 3 failing goes back to 2
				// and the next pull-up asks for 3 again.
				page++;
				getTiXianRecord(Utils.getUserID(getActivity()), rows, page);
			}
		};
		prsv_szjl_page.setOnRefreshListener(oListener2_active);

		// Balances load once when the view is built; after that only a pull-down reloads them.
		getIntegral(Utils.getUserID(getActivity()));

	}

	/** 提现记录 */
	private void getTiXianRecord(String loginbusinessId, int rows, int page) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", rows);
			paramObject.put("page", page);

			JSONObject object = new JSONObject();
			object.put("method", "business.withdrawal.integral.get.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("param", paramObject);

			// The string is captured before the signature is added, and the body is built from
			// this string, not from object.
			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			loadingDialog.show();
			// Tag 1 sends the response to the list branch of the callback.
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/** 用户获取商家账户总额，待提现总额 */
	private void getIntegral(String loginbusinessId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "busniess.integral.get");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);

			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			// Tag 2 shows no loading dialog, and errorCallback does nothing for this tag.
			helper.doCommandHttpJson(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyHttpUtilHelperCallback implements HttpUtilHelperCallback {
		@Override
		public void successCallback(int tag, String result) {
			try {
				JSONObject object = new JSONObject(result);
				switch (tag) {
				case 1:// 流水
					loadingDialog.dismiss();
					// Both indicators are ended before success is checked, so they stop on a
					// rejected request too.
					prsv_szjl_page.onRefreshComplete();
					if (object.getBoolean("success")) {
						// A page-1 response replaces the list; any later page is added to its end.
						if (page == 1) {
							recordEntities.clear();
							isRefresh = false;
						}

						JSONArray array = object.getJSONObject("data")
								.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							recordEntities.add(UtilJSONHelper.getSingleBean(
									array.getString(i),
									TiXianRecordEntity.class));
						}

						adapter.notifyDataSetChanged();
						// With total 25 and 10 rows per page, 20 loaded rows after page 2 leave
						// pull-up on (BOTH); 25 rows after page 3 allow only pull-down.
						if (recordEntities.size() < object.getJSONObject("data")
								.getInt("total"))
							prsv_szjl_page.setMode(Mode.BOTH);
						else
							prsv_szjl_page.setMode(Mode.PULL_FROM_START);
					} else {
						// A rejection by the server rolls the page back, as a network error does.
						if (page > 1) page--;
						Utils.showToast(getActivity(),
								object.getString("message"));
					}
					break;
				case 2:// 积分
					if (object.getBoolean("success")) {
						tv_szjl_allcode.setText(Utils.formatMoney(object
								.getJSONObject("data")
								.getDouble("CanUseIntegral")));
						tv_szjl_txdjjf.setText(Utils.formatMoney(object
								.getJSONObject("data")
								.getDouble("FreezeIntegral")));
					}
					break;
				}
			} catch (Exception e) {
				// Malformed JSON or a missing key ends up here; only list requests show a toast.
				e.printStackTrace();
				if (tag == 1)
					Utils.showToast(getActivity(), "获取数据失败");
			}
		}

		@Override
		public void errorCallback(int tag) {
			if (tag == 1) {
				// Only list failures are handled; a failed balance request leaves the old values
				// shown.
				if (page > 1) page--;
				loadingDialog.dismiss();
				prsv_szjl_page.onRefreshComplete();
				Utils.showToast(getActivity(), "获取数据失败");
			}
		}
	}

}
