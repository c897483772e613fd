/*
 * Shows the completed refund orders held in the static list
 * TuiKuanMangerActivity.ywcTuiKuanEntities, which the adapter reads directly. The fragment never
 * fills that list itself: it only requests data through TuiKuanMangerActivity.getOrderList. It
 * does so on first display when the list is empty, and again on pull down or pull up. refreshView
 * then redraws the list, switches between the list and the empty-state layout, and decides whether
 * pull up stays enabled. Item actions from the adapter arrive through MyOnOrderActionLister.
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
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成退款显示
 * @ClassName TuiKuanYiWanChengFragment
 */
public class TuiKuanYiWanChengFragment extends Fragment{
	/**
	 * Inflated only once and then kept across onCreateView calls, so the list, its adapter and its
	 * refresh listener survive the fragment's view being recreated.
	 */
	private View viewCustom;
	//列表
	private PullToRefreshListView prsv_tk_manager;
	//错误信息
	private LinearLayout ll_tk_manager_error;
	
	//事件
	private MyOnOrderActionLister myOnOrderActionLister;
	//退款列表适配器
	private TuiKuanManagerAdapter tuiKuanYwcAdapter;
	
	//刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;

	//每一页显示条目数
	public int rows = 10;
	//页码
	public int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//加载视图	
		if(viewCustom == null){
			viewCustom = inflater.inflate(R.layout.fragment_tk_manager, null);
			//初始化试图
			initView(viewCustom);
		}
		//判断当前Fragment被销毁的时候需要重新移除缓存中的自定义view,然后在重新添加到里面 
        ViewGroup parent = (ViewGroup) viewCustom.getParent();
        // A view can have only one parent, and adding the cached view while it is still attached
        // to the old container would make the framework throw, so it is detached first.
        if (parent != null) {
            parent.removeView(viewCustom);
        }
        
        // Refund orders are only fetched while the list shared with TuiKuanMangerActivity is
        // empty. Status 5 selects completed refunds.
        if(TuiKuanMangerActivity.ywcTuiKuanEntities.size() == 0){
        	//已退款订单
			TuiKuanMangerActivity.getOrderList(Utils.getUserID(getActivity()),5, rows, page);
        }
		return viewCustom;
	}
	
	
	/**
	 * 初始化控件
	 * @param viewCustom
	 */
	private void initView(View viewCustom) {
		prsv_tk_manager = (PullToRefreshListView)viewCustom.findViewById(R.id.prsv_tk_manager);
		ll_tk_manager_error = (LinearLayout)viewCustom.findViewById(R.id.ll_tk_manager_error);
		
		//退款列表
		myOnOrderActionLister = new MyOnOrderActionLister();
		// The adapter is handed the shared list itself, so anything added to that list shows up
		// after notifyDataSetChanged; the 4 is passed to the adapter unchanged.
		tuiKuanYwcAdapter = new TuiKuanManagerAdapter(getActivity(), myOnOrderActionLister,4,TuiKuanMangerActivity.ywcTuiKuanEntities);
		prsv_tk_manager.setAdapter(tuiKuanYwcAdapter);
		
		//下拉
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pull down goes back to the first page; the shared list is not cleared here.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				page = 1;
				//已退款订单
				TuiKuanMangerActivity.getOrderList(Utils.getUserID(getActivity()),5, rows, page);
			}
			
			// Pull up advances page before the request, so successive pulls ask for pages 2, 3 and
			// so on with the same rows size.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//加载数据
				page++;
				//已退款订单
				TuiKuanMangerActivity.getOrderList(Utils.getUserID(getActivity()),5, rows, page);
			}
		};
		prsv_tk_manager.setOnRefreshListener(oListener2_active);
	}
	
	/**
	 * 刷新列表
	 * @param orderEntities
	 * @param total
	 */
	public void refreshView(List<OrderTuiKuanEntity> orderEntities, int total){
		// Any exception, for example from calling this before initView has created the views, is
		// swallowed and leaves the screen as it was.
		try {
			//刷新列表
			tuiKuanYwcAdapter.notifyDataSetChanged();
			// Stops the pull indicator whether or not the request brought new rows.
			prsv_tk_manager.onRefreshComplete();
			
			//是否有数据
			if(orderEntities.size() == 0){
				// Emptiness is judged from the orderEntities argument, not from the shared list
				// the adapter displays.
				ll_tk_manager_error.setVisibility(View.VISIBLE);
				prsv_tk_manager.setVisibility(View.GONE);
			}else{
				ll_tk_manager_error.setVisibility(View.GONE);
				prsv_tk_manager.setVisibility(View.VISIBLE);
			}
			
			// Once the shared list holds all total records, only pull down stays enabled; with
			// total 23 and rows 10 the list reaches 23 after page 3, so pull up is switched off,
			// while 20 of 23 keeps BOTH.
			if(TuiKuanMangerActivity.ywcTuiKuanEntities.size() == total){
				prsv_tk_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				prsv_tk_manager.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} catch (Exception e) {
		}
	}
	
	//订单事件
	public class MyOnOrderActionLister implements TuiKuanManagerAdapter.OnOrderActionLister{
		/**
		 * The left action is ignored, and the center and right actions only show a toast with the
		 * item position.
		 */
		@Override
		public void onLeftActionLister(int position) {}
		@Override
		public void onCenterActionLister(int position) {
			Utils.showToast(getActivity(), "拒绝==》"+position);
		}
		@Override
		public void onRightActionLister(int position) {
			Utils.showToast(getActivity(), "同意==》"+position);
		}
		
		@Override
		public void onImageLister(int position,ArrayList<String> imgUrls) {
			// Opens the image viewer with the full URL list under image_urls and the tapped
			// position as the starting index under image_index.
			Intent toImagePagerActivity = new Intent(getActivity(),ImagePagerActivity.class);
			toImagePagerActivity.putStringArrayListExtra("image_urls", imgUrls);
			toImagePagerActivity.putExtra("image_index", position);
			startActivity(toImagePagerActivity);
		}
	}
}
