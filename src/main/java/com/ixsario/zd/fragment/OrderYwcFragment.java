/*
 * Lists the orders kept in the shared static list OrderListManagerActivity.ywcOrderEntities, which
 * the source comment marks as completed orders, and opens a detail screen when a row is tapped.
 * Loading is asynchronous: this fragment only asks OrderListManagerActivity.getOrderList for
 * status 3, and that activity fills the shared list and must then call refreshView. The adapter
 * reads the same list object, so refreshView only has to notify it and choose which panel and
 * paging mode to show. page is shared by both pull directions, and rows fixes the page size.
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
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;

import java.util.List;

/**
 * 已完成
 * 
 */
public class OrderYwcFragment extends Fragment {
	/**
	 * The inflated root is cached, so the layout, adapter and listeners are built once and reused
	 * each time the fragment's view is recreated.
	 */
	private View viewCustom;

	private PullToRefreshListView prsv_order_manager;
	private OrderManagerAdapter orderManagerAdapter;
	private LinearLayout ll_order_manager_error;
	
	private MyOnOrderManagerActionLister myOnOrderActionLister;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	/**
	 * Page size and 1-based page number; pull-down resets page to 1 and pull-up advances it by
	 * one.
	 */
	public int rows = 10;
	public int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_order_manager,
					null);
			initView(viewCustom);
		}

		// A cached view can still be attached to its old container, and Android throws
		// IllegalStateException if a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}
		
		// Fetches only while the shared list is empty, so showing the fragment again reuses orders
		// already loaded; the result arrives later through refreshView.
		if(OrderListManagerActivity.ywcOrderEntities.size() == 0)
		{
			OrderListManagerActivity.getOrderList(Utils.getUserID(getActivity()), 3, -1, rows, page);
		}
		return viewCustom;
	}

	private void initView(View viewCustom) {
		prsv_order_manager = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_order_manager);
		ll_order_manager_error = (LinearLayout)viewCustom.findViewById(R.id.ll_order_manager_error);

		myOnOrderActionLister = new MyOnOrderManagerActionLister();
		// The adapter holds the shared static list itself, so whatever the activity writes into it
		// appears after notifyDataSetChanged; 4 is the same value later sent as "type" to the
		// detail screen.
		orderManagerAdapter = new OrderManagerAdapter(getActivity(),
				OrderListManagerActivity.ywcOrderEntities, myOnOrderActionLister, 4);
		prsv_order_manager.setAdapter(orderManagerAdapter);
		// The empty panel stays in place until refreshView receives a non-empty list.
		ll_order_manager_error.setVisibility(View.VISIBLE);
		prsv_order_manager.setVisibility(View.GONE);

		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				OrderListManagerActivity.getOrderList(Utils.getUserID(getActivity()), 3, 2, rows, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page+=1;
				OrderListManagerActivity.getOrderList(Utils.getUserID(getActivity()), 3, 2, rows, page);
			}
		};

		prsv_order_manager.setOnRefreshListener(oListener2_active);
	}

	/**
	 * orderEntities only decides between the empty panel and the list, while the paging check uses
	 * the shared list's size. Any exception is swallowed and the views stay as they were.
	 */
	public void refreshView(List<OrderEntity> orderEntities, int total)
	{
		try
		{
			orderManagerAdapter.notifyDataSetChanged();
			prsv_order_manager.onRefreshComplete();
			if(orderEntities.size() == 0)
			{
				ll_order_manager_error.setVisibility(View.VISIBLE);
				prsv_order_manager.setVisibility(View.GONE);
			}
			else
			{
				ll_order_manager_error.setVisibility(View.GONE);
				prsv_order_manager.setVisibility(View.VISIBLE);
			}
			
			// Example: total 25, after pages 1 to 3 (10+10+5) the size is 25, so only pull-down
			// stays enabled; after page 2 the size is 20, so pull-up is kept as well.
			if(OrderListManagerActivity.ywcOrderEntities.size() == total)
			{
				prsv_order_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else
			{
				prsv_order_manager.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}catch (Exception e) {
		}
	}
	public class MyOnOrderManagerActionLister implements
			OrderManagerAdapter.OnOrderManagerActionLister {

		@Override
		public void onClickOrderManagerLister(int position) {
			Utils.showToast(getActivity(), position+"");
			
			
		}

		@Override
		public void onItemClickOrderManagerLister(int position) {
			Intent intent = new Intent(getActivity()
					, OrderDetailActivity.class);
			intent.putExtra("sId", OrderListManagerActivity.ywcOrderEntities.get(position).sId);
			 // 4为已完成
			 intent.putExtra("type", 4);
			 intent.putExtra("iSendType", OrderListManagerActivity.ywcOrderEntities.get(position).iSendType);
			 startActivity(intent);
		}
	}
}
