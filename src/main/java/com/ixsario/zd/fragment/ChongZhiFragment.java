/*
 * Loads a paged list of records and two balance figures from the server and shows them in a
 * pull-to-refresh scroll view. initView sets up the adapter, the refresh listener and an
 * HttpUtilHelper with MyHttpUtilHelperCallback, then sends two requests. Tag 1 fetches the records
 * and tag 2 fetches the balances, and the callback switches on that tag. Both requests use the
 * same JSON envelope, which is turned into the body through Utils.setSign. The page field drives
 * paging: a page-1 reply replaces the list, later pages append, and the reply's total decides
 * whether pull-up stays enabled.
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
import com.ixsario.zd.adapter.ChongZhiAdapter;
import com.ixsario.zd.entity.ChongZhiRecordEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.NoScrollListView;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshScrollView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录列表 Fragment
 */
public class ChongZhiFragment extends Fragment {

	/**
	 * Cached root view, inflated once.
	 */
	private View viewCustom;
	private PullToRefreshScrollView prsv_szjl_page;
	private NoScrollListView nslv_szjl;
	private TextView tv_szjl_allcode;
	private TextView tv_szjl_txdjjf;
	private PullToRefreshBase.OnRefreshListener2<ScrollView> oListener2_active;
	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	/**
	 * The same list instance is handed to ChongZhiAdapter. It must be changed in place with clear
	 * and add, never replaced.
	 */
	private List<ChongZhiRecordEntity> recordEntities = new ArrayList<ChongZhiRecordEntity>();
	private ChongZhiAdapter chongZhiAdapter;
	/**
	 * Scratch text shared by both request builders; each call overwrites it.
	 */
	private String strSign;
	private int rows = 10;
	/**
	 * One-based page number sent with tag-1 requests. It is rolled back by one when a later page
	 * fails.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView runs only once, so listeners, helper and the first requests are not repeated on
		// view recreation.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_shouzhi, null);
			initView(viewCustom);
		}
		// Detaches the cached view from a previous container before it is returned again.
		ViewGroup root = (ViewGroup) viewCustom.getParent();
		if (root != null) {
			root.removeView(viewCustom);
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

		chongZhiAdapter = new ChongZhiAdapter(getActivity(), recordEntities);
		nslv_szjl.setAdapter(chongZhiAdapter);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down reloads page 1 and also refreshes the balances.
				page = 1;
				getChongZhiRecord(Utils.getUserID(getActivity()), rows, page);
				getIntegral(Utils.getUserID(getActivity()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-up fetches only the next page of records; the balances are left as they
				// are.
				page++;
				getChongZhiRecord(Utils.getUserID(getActivity()), rows, page);
			}
		};
		prsv_szjl_page.setOnRefreshListener(oListener2_active);

		// Created before the first requests below, because both request methods use helper and
		// loadingDialog.
		helper = new HttpUtilHelper(getActivity(),
				new MyHttpUtilHelperCallback());
		loadingDialog = new LoadingDialog(getActivity());
		// The first load uses page 1 and rows 10, plus the balances.
		getChongZhiRecord(Utils.getUserID(getActivity()), rows, page);
		getIntegral(Utils.getUserID(getActivity()));
	}

	// 获取信息
	private void getChongZhiRecord(String loginbusinessId, int rows, int page) {
		// Builds the JSON envelope, adds the paging object under "param", and sends it with tag 1.
		// Any exception while building or sending only logs and hides the dialog.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject data = new JSONObject();
			data.put("rows", rows);
			data.put("page", page);

			JSONObject json = new JSONObject();
			json.put("method", "business.prepaid.record.get.list");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			// Adds a fresh 10-character random string on every request.
			json.put("noncestr", Utils.getRandomString(10));
			json.put("loginbusinessId", loginbusinessId);
			json.put("param", data);
			// strSign takes the envelope's text at this point. Both buildSign and the request
			// body, through setSign, are derived from it.
			strSign = json.toString();
			json.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			// Only record requests show the dialog. Tag-1 handling in the callback or the catch
			// below hides it.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Same envelope as getChongZhiRecord but with no param object and no dialog. It is sent with
	 * tag 2.
	 */
	private void getIntegral(String loginbusinessId) {
		try {
			RequestParams params = new RequestParams("UTF-8");

			JSONObject json = new JSONObject();
			json.put("method", "busniess.integral.get");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			json.put("loginbusinessId", loginbusinessId);
			strSign = json.toString();
			json.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			helper.doCommandHttpJson(params, 2);// 调用
		} catch (Exception e) {
			// Failures are only logged; the balance text keeps its previous value.
			e.printStackTrace();
		}
	}

	/**
	 * One callback serves both requests; the tag given to doCommandHttpJson selects the branch.
	 */
	private class MyHttpUtilHelperCallback implements HttpUtilHelper.HttpUtilHelperCallback {

		@Override
		public void successCallback(int tag, String result) {
			try {
				// A reply that is not a JSON object throws here and falls to the catch below.
				JSONObject jo = new JSONObject(result);
				switch (tag) {
				case 1:
					// Runs before the success check, so a parsed tag-1 reply always ends the
					// dialog and the spinner.
					loadingDialog.dismiss();
					prsv_szjl_page.onRefreshComplete();
					if (jo.getBoolean("success")) {
						// Page 1 replaces the list and later pages append. Without the clear, a
						// pull-down would duplicate rows.
						if (page == 1) {
							recordEntities.clear();
						}
						// Records are nested as data.data; each element is mapped into a
						// ChongZhiRecordEntity.
						JSONArray ja = jo.getJSONObject("data").getJSONArray(
								"data");
						for (int i = 0; i < ja.length(); i++) {
							recordEntities.add(UtilJSONHelper
									.getSingleBean(ja.getString(i),
											ChongZhiRecordEntity.class));
						}
						chongZhiAdapter.notifyDataSetChanged();

						// Without a total, the refresh mode is left unchanged. Example with total
						// 23 and rows 10: after pages 1 and 2 the list has 20 rows, 20 < 23, so
						// BOTH keeps pull-up on. After page 3 it has 23 rows, so only pull-down
						// remains.
						if (jo.getJSONObject("data").has("total")) {
							int total = jo.getJSONObject("data")
									.getInt("total");
							if (recordEntities.size() < total) {
								prsv_szjl_page
										.setMode(PullToRefreshBase.Mode.BOTH);

							} else {
								prsv_szjl_page
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					} else {
						// On a failed reply the server's message is shown, the list is left
						// unchanged and the next pull-up asks for the same page again.
						if (page > 1) page--;
						Utils.showToast(getActivity(), jo.getString("message"));
					}
					break;
				case 2:
					// A failed balance reply is ignored silently and the old values stay.
					if (jo.getBoolean("success")) {
						// Both figures come from data and are shown through Utils.formatMoney.
						tv_szjl_allcode.setText(Utils.formatMoney(jo
								.getJSONObject("data")
								.getDouble("CanUseIntegral")));
						tv_szjl_txdjjf.setText(Utils.formatMoney(jo
								.getJSONObject("data")
								.getDouble("FreezeIntegral")));
					}

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only tag-1 failures show a toast; tag-2 parse errors are only logged.
				if (tag == 1) {
					Utils.showToast(getActivity(), "获取数据失败");
				}
			}
		}

		@Override
		public void errorCallback(int tag) {
			// A network failure on tag 1 undoes the page increment, so the next pull-up asks for
			// the same page. It also ends the dialog and the spinner. Tag-2 failures are ignored.
			if (tag == 1) {
				if (page > 1) page--;
				loadingDialog.dismiss();
				prsv_szjl_page.onRefreshComplete();
				Utils.showToast(getActivity(), "获取数据失败");
			}
		}
	}
}
