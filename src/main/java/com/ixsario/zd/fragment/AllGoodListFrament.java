/*
 * Shows the goods list shared through GoodListActivity.allGoodEntities in a pull-to-refresh list
 * and lets the user toggle rows selected by tapping. Selected IDs are sent through
 * GoodListActivity.goodAction with code 1 or 0. Loading goes through
 * GoodListActivity.getGoodsList: a pull-down resets page to 1 and a pull-up increments it. The
 * public refresh() and closeList() end the spinner and redraw from the shared list. The root view
 * is cached across onCreateView calls, so the adapter, listeners and paging state survive when the
 * fragment's view is recreated.
 */
package com.ixsario.zd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.GoodListAdapter;
import com.ixsario.zd.entity.GoodEntity;
import com.ixsario.zd.ui.GoodListActivity;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;

import java.util.List;

/**
 * 列表中的商品的 Fragment
 */
public class AllGoodListFrament extends Fragment {

	/**
	 * Inflated once and then reused; it is null only before the first onCreateView.
	 */
	private View viewCustom;
	private Button btn_allgood_sj;
	private Button btn_allgood_xj;
	private PullToRefreshListView prsv_allgood;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	private GoodListAdapter adapter;
	private LinearLayout ll_allgood_error;
	private LinearLayout ll_allgood_bottom;
	/**
	 * Passed unchanged as the type argument to every getGoodsList call. Nothing in this class
	 * changes it.
	 */
	private int type = -1;
	public int rows = 10;
	/**
	 * One-based page number. With rows = 10, page 3 asks for items 21 to 30.
	 */
	public int page = 1;
	/**
	 * Comma-terminated accumulator of selected IDs. For example, selecting IDs "7" and "9" yields
	 * "7,9,". It is emptied again after each send.
	 */
	private String sGoodsID = "";
	/**
	 * When true, each onCreateView call fetches the current page again, not page 1.
	 */
	public boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflate and listener setup run only once. initView also fires the first load.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_allgood, null);
			initView(viewCustom);
			initOnClickListener();
		}
		// A cached view may still be attached to the previous container. Adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup root = (ViewGroup) viewCustom.getParent();
		if (root != null) {
			root.removeView(viewCustom);
		}
		if (isRefresh) {
			GoodListActivity.getGoodsList(Utils.getUserID(getActivity()), type,
					rows, page);
		}

		return viewCustom;
	}

	private void initOnClickListener() {
		btn_allgood_sj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This appends to sGoodsID, which is empty again after every send, so only the
				// current selection is collected.
				getGoodsID(GoodListActivity.allGoodEntities);
				if (Utils.isEmpty(sGoodsID)) {
					Utils.showToast(getActivity(), "请选择需要上架的商品");
				} else {
					// Code 1 is the 上架 (put on shelf) action; the other button sends 0. Resetting
					// sGoodsID afterwards stops the next tap from resending these IDs.
					GoodListActivity.goodAction(Utils.getUserID(getActivity()),
							sGoodsID, 1);
					sGoodsID = "";
				}
			}
		});

		btn_allgood_xj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getGoodsID(GoodListActivity.allGoodEntities);
				if (Utils.isEmpty(sGoodsID)) {
					Utils.showToast(getActivity(), "请选择需要下架的商品");
				} else {
					GoodListActivity.goodAction(Utils.getUserID(getActivity()),
							sGoodsID, 0);
					sGoodsID = "";
				}
			}
		});

		prsv_allgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 列表带下拉头部，位置需减一
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The flag is flipped on the shared entity itself, so both getGoodsID and the
				// adapter see the new state.
				if (GoodListActivity.allGoodEntities.get(position-1).isSelect) {
					GoodListActivity.allGoodEntities.get(position-1).isSelect = false;
				} else {
					GoodListActivity.allGoodEntities.get(position-1).isSelect = true;
				}

				// Redraws so the changed selection shows at once.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initView(View viewCustom) {
		btn_allgood_sj = (Button) viewCustom.findViewById(R.id.btn_allgood_sj);
		btn_allgood_xj = (Button) viewCustom.findViewById(R.id.btn_allgood_xj);
		prsv_allgood = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_allgood);
		ll_allgood_error = (LinearLayout) viewCustom
				.findViewById(R.id.ll_allgood_error);
		ll_allgood_bottom = (LinearLayout) viewCustom
				.findViewById(R.id.ll_allgood_bottom);

		// The adapter wraps the shared static list directly. Anything that changes allGoodEntities
		// appears after notifyDataSetChanged.
		adapter = new GoodListAdapter(getActivity(),
				GoodListActivity.allGoodEntities);
		prsv_allgood.setAdapter(adapter);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from the first page.
				page = 1;
				GoodListActivity.getGoodsList(Utils.getUserID(getActivity()),
						type, rows, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request, so the request asks for the next page.
				page++;
				GoodListActivity.getGoodsList(Utils.getUserID(getActivity()),
						type, rows, page);
			}
		};
		prsv_allgood.setOnRefreshListener(oListener2_active);
		// The first load uses page 1 and rows 10, because initView runs only on first creation.
		GoodListActivity.getGoodsList(Utils.getUserID(getActivity()), type,
				rows, page);
	}

	/**
	 * Only the size of goodEntities is read here; the rows come from the shared list the adapter
	 * holds. An empty list swaps the list and bottom bar for the error panel. Any other size
	 * redraws the list and shows both again.
	 */
	public void refresh(List<GoodEntity> goodEntities) {

		// The spinner is ended first, whatever the result.
		prsv_allgood.onRefreshComplete();
		if (goodEntities.size() == 0) {
			ll_allgood_error.setVisibility(View.VISIBLE);
			ll_allgood_bottom.setVisibility(View.GONE);
			prsv_allgood.setVisibility(View.GONE);
		} else {
			adapter.notifyDataSetChanged();
			ll_allgood_error.setVisibility(View.GONE);
			ll_allgood_bottom.setVisibility(View.VISIBLE);
			prsv_allgood.setVisibility(View.VISIBLE);
		}
	}

	// 关闭下拉刷新
	public void closeList() {
		// Ends the spinner and redraws but leaves visibility unchanged, unlike refresh().
		prsv_allgood.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scans every entity in order and appends the sId of each selected one, plus a comma. With
	 * nothing selected, sGoodsID stays as it was.
	 */
	private void getGoodsID(List<GoodEntity> goodEntities) {
		for (int i = 0; i < goodEntities.size(); i++) {
			if (goodEntities.get(i).isSelect) {
				sGoodsID = sGoodsID + goodEntities.get(i).sId + ",";
			}
		}
	}

}
