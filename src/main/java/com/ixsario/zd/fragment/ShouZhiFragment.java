/*
 * Shows a paged list of income and expense records together with two balance values read from the
 * server. Each request is a JSON envelope built from the method name, app key, timestamp, random
 * nonce and user id, then sent through HttpUtilHelper with tag 1 for the record list or tag 2 for
 * the balances. MyHttpUtilHelperCallback routes each reply by its tag. The record list is owned
 * here and shared by reference with the adapter. page moves forward on pull-up and is stepped back
 * when a tag-1 request fails, so the next pull-up asks for the same page again.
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
import com.ixsario.zd.adapter.ShouZhiAdapter;
import com.ixsario.zd.entity.RecordEntity;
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
 * 收支明细
 * 
 */
public class ShouZhiFragment extends Fragment {
	private View viewCustom;

	private NoScrollListView nslv_szjl;
	private ShouZhiAdapter adapter;
	private TextView tv_szjl_allcode;
	private TextView tv_szjl_txdjjf;
	/**
	 * Passed by reference to the adapter; it changes only when a tag-1 reply succeeds, where it is
	 * cleared for page 1 and appended to for later pages.
	 */
	private List<RecordEntity> recordEntities = new ArrayList<RecordEntity>();
	private PullToRefreshScrollView prsv_szjl_page;

	private PullToRefreshBase.OnRefreshListener2<ScrollView> oListener2_active;

	private HttpUtilHelper helper;
	private String strSign;

	private LoadingDialog loadingDialog;
	
	/**
	 * Page size and 1-based page number sent in the "param" object of each record request.
	 */
	private int rows = 10;
	private int page = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_shouzhi, null);
			initView(viewCustom);
		}

		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}
		// Record data is requested here on first display, while the balances are requested once
		// from initView.
		if(recordEntities.size()==0)
		{
			getShouZhiRecord(Utils.getUserID(getActivity()), rows, page);
		}
		return viewCustom;
	}

	private void initView(View viewCustom) {

		prsv_szjl_page = (PullToRefreshScrollView) viewCustom.findViewById(R.id.prsv_szjl_page);
		nslv_szjl = (NoScrollListView) viewCustom.findViewById(R.id.nslv_szjl);
		tv_szjl_allcode = (TextView) viewCustom
				.findViewById(R.id.tv_szjl_allcode);
		tv_szjl_txdjjf = (TextView) viewCustom.findViewById(R.id.tv_szjl_txdjjf);

		// The list sits inside a scroll view, and turning off its focus keeps it from taking focus
		// away from the scroll container.
		nslv_szjl.setFocusable(false);
		// 网络请求
		helper = new HttpUtilHelper(getActivity(),new MyHttpUtilHelperCallback());
		loadingDialog = new LoadingDialog(getActivity());
		adapter = new ShouZhiAdapter(getActivity(), recordEntities);
		nslv_szjl.setAdapter(adapter);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				page = 1;
				getShouZhiRecord(Utils.getUserID(getActivity()), rows, page);
				// Pull-down reloads both the first page and the balances; pull-up below requests
				// only the next page of records.
				getIntegral(Utils.getUserID(getActivity()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				page+=1;
				getShouZhiRecord(Utils.getUserID(getActivity()), rows, page);
			}
		};

		prsv_szjl_page.setOnRefreshListener(oListener2_active);
		
		getIntegral(Utils.getUserID(getActivity()));
	}
	
	
	
	
	
	
	/**
	 * Builds the signed record request and dispatches it with tag 1; paging values go in a nested
	 * "param" object.
	 */
	private void getShouZhiRecord(String loginbusinessId, int rows, int page) {
		try 
		{
			RequestParams params = new RequestParams("UTF-8");

			JSONObject jsonObjectP = new JSONObject();
			jsonObjectP.put("rows", rows);
			jsonObjectP.put("page", page);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "business.pay.integral.get.list");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginbusinessId", loginbusinessId);
			jsonObject.put("param", jsonObjectP);

			// strSign is a snapshot taken before "signature" is added, and the request body is
			// produced by Utils.setSign from that snapshot.
			strSign = jsonObject.toString();
			jsonObject.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),"UTF-8"));
			params.setContentType("application/json");
			// The dialog is shown just before dispatch and is dismissed in the tag-1 callbacks, or
			// in the catch block below if building the request fails.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}

	}
	
	
	/**
	 * 获取有效积分
	 */
	private void getIntegral(String loginbusinessId) {
		// Same envelope without paging, sent with tag 2, and no loading dialog; a tag-2 network
		// error is ignored by errorCallback.
		try 
		{
			RequestParams params = new RequestParams("UTF-8");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "busniess.integral.get");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginbusinessId", loginbusinessId);

			strSign = jsonObject.toString();
			jsonObject.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),"UTF-8"));
			params.setContentType("application/json");
			helper.doCommandHttpJson(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	private class MyHttpUtilHelperCallback implements HttpUtilHelper.HttpUtilHelperCallback
	{

		@Override
		public void successCallback(int tag, String result) {
			JSONObject jsonObject = null;
			try 
			{
				// If parsing or any field lookup throws, only a tag-1 reply gets a failure toast.
				jsonObject = new JSONObject(result);
				switch (tag) 
				{
				case 1:// 获取收支记录列表
					// The dialog and pull indicator are closed before success is checked, so they
					// end on both the success and the failure branch.
					loadingDialog.dismiss();
					prsv_szjl_page.onRefreshComplete();
					if (jsonObject.getBoolean("success")) 
					{
						// Page 1 replaces the list, while later pages are appended to it.
						if(page == 1)
						{
							recordEntities.clear();
						}
						
						JSONArray jrs = jsonObject.getJSONObject("data").getJSONArray("data");
						for(int i = 0; i < jrs.length(); i++)
						{
							recordEntities.add(UtilJSONHelper.getSingleBean(jrs.getString(i), RecordEntity.class));
						}
						adapter.notifyDataSetChanged();
						// Example: total 23, after page 2 the list holds 20 entries, fewer than
						// 23, so pull-up stays on; after page 3 it holds 23 entries and only
						// pull-down is left.
						if(recordEntities.size() < jsonObject.getJSONObject("data").getInt("total"))
						{
							prsv_szjl_page.setMode(PullToRefreshBase.Mode.BOTH);
						}
						else
						{
							prsv_szjl_page.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						
					} 
					else
					{
						// Example: a failed page 3 steps page back to 2, so the next pull-up
						// requests page 3 again; page never drops below 1.
						if (page > 1) page--;
						Utils.showToast(getActivity(),
								jsonObject.getString("message"));
					}
					break;
				case 2:
					if (jsonObject.getBoolean("success")) 
					{
						// Both balances are read as doubles and shown through Utils.formatMoney.
						tv_szjl_allcode.setText(Utils.formatMoney(jsonObject.getJSONObject("data").getDouble("CanUseIntegral")));
						tv_szjl_txdjjf.setText(Utils.formatMoney(jsonObject.getJSONObject("data").getDouble("FreezeIntegral")));
					}
					break;
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
				if (tag == 1) 
				{
					Utils.showToast(getActivity(),"获取数据失败");
				}
			}
		}

		@Override
		public void errorCallback(int tag) {
			if (tag == 1) 
			{
				// The same page rollback as for a failed reply, plus closing the dialog and the
				// pull indicator that the request opened.
				if (page > 1) page--;
				loadingDialog.dismiss();
				prsv_szjl_page.onRefreshComplete();
				Utils.showToast(getActivity(), "获取数据失败");
			}
		}
	}
}
