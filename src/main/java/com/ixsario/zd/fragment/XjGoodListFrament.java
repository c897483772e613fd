/*
 * Lists delisted goods from the static GoodListActivity.xGoodEntities, lets the user tick items by
 * tapping them, and sends the ticked IDs back on shelf with one button. Data is requested through
 * GoodListActivity.getGoodsList with type 0 and the current page. refresh or closeList then update
 * the list and swap between the list with its bottom bar and the empty-state layout. isRefresh
 * forces a reload on the next onCreateView even when goods are already cached, and refresh clears
 * it again.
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
 * 已下架商品信息
 * @ClassName XjGoodListFrament
 */
public class XjGoodListFrament extends Fragment{
	/**
	 * Inflated once and reused, as in onCreateView, so the tick state and the adapter survive view
	 * recreation.
	 */
	private View viewCustom;
	
	//执行方法
	private Button btn_allgood_sj;
	/**
	 * Only this button is used here: the other one is hidden in initView and this one is
	 * relabelled to put goods back on shelf.
	 */
	private Button btn_allgood_xj;
		
	//商品列表
	private PullToRefreshListView prsv_allgood;
	
	//错误信息
	private LinearLayout ll_allgood_error;
	//底部按钮
	private LinearLayout ll_allgood_bottom;
	
	//刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	//适配器
	private GoodListAdapter adapter;
	
	//获取类型
	private int type = 0;
	
	//每一页显示条目数
	public int rows = 10;
	//页码
	public int page = 1;
	
	//商品ID
	private String sGoodsID = "";
	
	//是否刷新数据
	public boolean isRefresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//加载视图	
		if(viewCustom == null){
			viewCustom = inflater.inflate(R.layout.fragment_allgood, null);
			//初始化试图
			initView(viewCustom);
			//单击事件
			initOnClickListener();
		}
		//判断当前Fragment被销毁的时候需要重新移除缓存中的自定义view,然后在重新添加到里面 
        ViewGroup parent = (ViewGroup) viewCustom.getParent();
        if (parent != null) {
            parent.removeView(viewCustom);
        }
        // Fetches when nothing is cached or a reload was requested; page is not reset here, so it
        // requests whichever page was last set.
        if(GoodListActivity.xGoodEntities.size() == 0 || isRefresh){
        	//获取数据
    		GoodListActivity.getGoodsList(Utils.getUserID(getActivity()),type, rows, page);
        }
		return viewCustom;
	}
	
	/**
	 * 初始化控件事件
	 */
	private void initOnClickListener(){
		//上架
		btn_allgood_xj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取选中要上架的商品ID
				getGoodsID(GoodListActivity.xGoodEntities);
				// getGoodsID appends to sGoodsID, so the string must start empty; when nothing is
				// ticked it stays empty and the toast is shown instead of a request.
				if(Utils.isEmpty(sGoodsID)){
					Utils.showToast(getActivity(), "请选择需要上架的商品");
				}else{
					//上架
    				GoodListActivity.goodAction(Utils.getUserID(getActivity()), sGoodsID, 1);
    				// Cleared after sending, so the next tap does not append to IDs that were
    				// already sent.
    				sGoodsID = "";
				}
			}
		});
		//选择列表操作
		prsv_allgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// List positions are one higher than the entry index, so tapping position 1
				// toggles entry 0; the flag is flipped and the adapter is redrawn to show it.
				if(GoodListActivity.xGoodEntities.get(position-1).isSelect){
					GoodListActivity.xGoodEntities.get(position-1).isSelect = false;
				}else{
					GoodListActivity.xGoodEntities.get(position-1).isSelect = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化控件
	 * @param viewCustom
	 */
	private void initView(View viewCustom) {
		//界面
		btn_allgood_sj = (Button)viewCustom.findViewById(R.id.btn_allgood_sj);
		btn_allgood_xj = (Button)viewCustom.findViewById(R.id.btn_allgood_xj);
		prsv_allgood = (PullToRefreshListView)viewCustom.findViewById(R.id.prsv_allgood);
		ll_allgood_error = (LinearLayout)viewCustom.findViewById(R.id.ll_allgood_error);
		ll_allgood_bottom = (LinearLayout)viewCustom.findViewById(R.id.ll_allgood_bottom);
		
		// Hidden because this list only offers the single on-shelf action.
		btn_allgood_sj.setVisibility(View.GONE);
		btn_allgood_xj.setText("上架");
		//商品列表
		adapter = new GoodListAdapter(getActivity(),GoodListActivity.xGoodEntities);
		prsv_allgood.setAdapter(adapter);
		
		//下拉
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pull down returns to the first page without clearing the shared list.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				page = 1;
				//获取数据
				GoodListActivity.getGoodsList(Utils.getUserID(getActivity()),type, rows, page);
			}
			
			// page is advanced before the request, giving pages 2, 3 and so on for successive
			// pulls.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//加载数据
				page++;
				//获取数据
				GoodListActivity.getGoodsList(Utils.getUserID(getActivity()),type, rows, page);
			}
		};
		prsv_allgood.setOnRefreshListener(oListener2_active);
	}
	
	
	/**
	 * 刷新数据
	 * @param goodEntities
	 */
	public void refresh(List<GoodEntity> goodEntities){
		//刷新列表
		isRefresh = false;
		
		// Unlike closeList, emptiness here is judged from the argument, and the adapter is only
		// notified when it is non-empty.
		prsv_allgood.onRefreshComplete();
		//数据
		if(goodEntities.size() == 0){
			ll_allgood_error.setVisibility(View.VISIBLE);
			ll_allgood_bottom.setVisibility(View.GONE);
			prsv_allgood.setVisibility(View.GONE);
		}else{
			adapter.notifyDataSetChanged();
			ll_allgood_error.setVisibility(View.GONE);
			ll_allgood_bottom.setVisibility(View.VISIBLE);
			prsv_allgood.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭刷新数据
	 */
	public void closeList(){
		// Always notifies the adapter and judges emptiness by the shared list, so it reflects
		// changes made to that list directly.
		prsv_allgood.onRefreshComplete();
		adapter.notifyDataSetChanged();
		//数据
		if(GoodListActivity.xGoodEntities.size() == 0){
			ll_allgood_error.setVisibility(View.VISIBLE);
			ll_allgood_bottom.setVisibility(View.GONE);
			prsv_allgood.setVisibility(View.GONE);
		}else{
			ll_allgood_error.setVisibility(View.GONE);
			ll_allgood_bottom.setVisibility(View.VISIBLE);
			prsv_allgood.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取选中商品ID
	 * @param goodEntities
	 */
	private void getGoodsID(List<GoodEntity> goodEntities){
		// Builds a comma-separated string with a trailing comma: ticked entries with IDs a and c
		// give "a,c,", and nothing ticked leaves sGoodsID unchanged.
		for(int i 	= 0;i<goodEntities.size();i++){
			if(goodEntities.get(i).isSelect){
				sGoodsID = sGoodsID+goodEntities.get(i).sId+",";
			}
		}
	}
}
