/*
 * Shows the orders kept in the static OrderListManagerActivity.dxfOrderEntities list, loaded by
 * getOrderList with the user id, the fixed arguments 1 and 0, rows and page, and built with
 * adapter variant 1. Pull-down reloads page 1, pull-up raises page, and refreshView switches
 * between the error layout and the list and decides whether pull-up stays on. An item tap opens
 * OrderDetailActivity with type 1, and the action control opens OrderXiaoFeiActivity with the
 * order's sId. Unlike the other order tabs, the first load also depends on the isRefresh flag.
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
import com.ixsario.zd.adapter.OrderManagerAdapter;
import com.ixsario.zd.entity.OrderEntity;
import com.ixsario.zd.ui.OrderDetailActivity;
import com.ixsario.zd.ui.OrderListManagerActivity;
import com.ixsario.zd.ui.OrderXiaoFeiActivity;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;

import java.util.List;

public class OrderDxfFragment extends Fragment {
	private View viewCustom;
	private PullToRefreshListView prsv_order_manager;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active; // 刷新对象
	private OrderManagerAdapter orderManagerAdapter;
	private MyOnOrderManagerActionLister myOnOrderActionLister;
	private LinearLayout ll_order_manager_error;
	/**
	 * Page size and 1-based current page for getOrderList.
	 */
	public int rows = 10;
	public int page = 1;
	/**
	 * Starts true; the initial load in onCreateView runs only while it is true.
	 */
	public boolean isRefresh = true;

	public OrderDxfFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its listeners are created once and reused on later calls.
		if (viewCustom == null) {
			viewCustom = inflater
					.inflate(R.layout.fragment_order_manager, null);
			initView(viewCustom);
		}
		// Detaches the reused view from its previous parent so it can be returned and attached
		// again.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (null != parent) {
			parent.removeView(viewCustom);
		}
		// Both conditions must hold: an empty shared list alone does not trigger a request when
		// isRefresh is false.
		if (OrderListManagerActivity.dxfOrderEntities.size() == 0 && isRefresh) {
			OrderListManagerActivity.getOrderList(Utils.getUserID(getActivity()), 1, 0, rows, page);
		}
		return viewCustom;
	}

	private void initView(View viewCustom) {
		prsv_order_manager = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_order_manager);
		ll_order_manager_error = (LinearLayout) viewCustom
				.findViewById(R.id.ll_order_manager_error);
		myOnOrderActionLister = new MyOnOrderManagerActionLister();
		// The adapter works on the activity's static dxfOrderEntities list, with variant 1 for
		// this tab.
		orderManagerAdapter = new OrderManagerAdapter(getActivity(),
				OrderListManagerActivity.dxfOrderEntities,
				myOnOrderActionLister,1);
		prsv_order_manager.setAdapter(orderManagerAdapter);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 with the same fixed arguments as the initial
				// load.
				page = 1;
				OrderListManagerActivity.getOrderList(Utils.getUserID(getActivity()), 1, 0, rows, page);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up raises page first, so after page 1 it requests page 2.
				page++;
				OrderListManagerActivity.getOrderList(Utils.getUserID(getActivity()), 1, 0, rows, page);
			}
		};
		prsv_order_manager.setOnRefreshListener(oListener2_active);
	}

	/**
	 * Callers pass the loaded list and the server total; only the list size decides whether the
	 * error layout is shown.
	 */
	public void refreshView(List<OrderEntity> orderEntities, int total) {
		orderManagerAdapter.notifyDataSetChanged();
		prsv_order_manager.onRefreshComplete();
		if (orderEntities.size() == 0) {
			ll_order_manager_error.setVisibility(View.VISIBLE);
			prsv_order_manager.setVisibility(View.GONE);
		} else {
			ll_order_manager_error.setVisibility(View.GONE);
			prsv_order_manager.setVisibility(View.VISIBLE);
		}
		// With total 30 and rows 10, pull-up stays on until the third page brings the shared list
		// to 30 entries.
		if (OrderListManagerActivity.dxfOrderEntities.size() == total) {
			prsv_order_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			prsv_order_manager.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	public class MyOnOrderManagerActionLister implements OrderManagerAdapter.OnOrderManagerActionLister {

		@Override
		public void onClickOrderManagerLister(int position) {
			// The action control passes the order's sId to OrderXiaoFeiActivity, with position
			// taken as a direct index into dxfOrderEntities.
			startActivity(new Intent(getActivity(), OrderXiaoFeiActivity.class).putExtra("sId", OrderListManagerActivity.dxfOrderEntities.get(position).sId));
		}
		@Override
		public void onItemClickOrderManagerLister(int position) {
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			// Type 1 goes with this tab, as 2 and 3 go with the other order tabs.
			intent.putExtra("type", 1);
			intent.putExtra("sId", OrderListManagerActivity.dxfOrderEntities.get(position).sId);
			startActivity(intent);
		}
	}

}
