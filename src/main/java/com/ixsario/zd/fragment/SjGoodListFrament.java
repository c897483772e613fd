/*
 * Shows the goods held in the shared static list GoodListActivity.sGoodEntities, requested by type
 * 1, and lets the user mark rows by tapping them. The take-down button gathers the ids of the
 * marked goods into one comma-separated string and passes it to GoodListActivity.goodAction with
 * action 0. Requests are asynchronous, so the activity must call refresh after a load or closeList
 * in other cases, to end the pull indicator and pick between the empty panel and the list.
 * isRefresh lets outside code force a reload the next time the view is created.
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

public class SjGoodListFrament extends Fragment 
{
	private View viewCustom;
	
	private Button btn_allgood_sj;
	private Button btn_allgood_xj;
	private LinearLayout ll_allgood_bottom;
	private PullToRefreshListView prsv_allgood;
	private GoodListAdapter adapter;
	private LinearLayout ll_allgood_error;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	/**
	 * Passed unchanged as the list type in every getGoodsList request made here.
	 */
	private int type = 1;
	public int rows = 10;
	public int page = 1;
	
	/**
	 * Collects selected ids for a single take-down call; it is reset to "" only after a call is
	 * actually sent.
	 */
	private String sGoodsID = "";
	
	/**
	 * When set, the next onCreateView reloads even if the shared list is not empty; refresh clears
	 * it.
	 */
	public boolean isRefresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(viewCustom==null)
		{
			viewCustom = inflater.inflate(R.layout.fragment_allgood, null);
			initView(viewCustom);
			initOnClickListener();
	
		}
		
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
	        parent.removeView(viewCustom);
	    }
		
		if(GoodListActivity.sGoodEntities.size() == 0 || isRefresh)
		{
			GoodListActivity.getGoodsList(Utils.getUserID(getActivity()), type, rows, page);
		}
		return viewCustom;
	}

	
	
	 private void initOnClickListener() 
	 {
		 /**
		  * 下架
		  */
		 btn_allgood_xj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// getGoodsID appends to sGoodsID, so if nothing is selected the string stays empty
				// and only the toast is shown.
				getGoodsID(GoodListActivity.sGoodEntities);
				if(Utils.isEmpty(sGoodsID))
				{
					Utils.showToast(getActivity(), "请选择需要下架的商品");
				}
				else
				{
					// The selection flags on the entities are left as they are after sending.
					GoodListActivity.goodAction(Utils.getUserID(getActivity()), sGoodsID, 0);
					sGoodsID = "";
				}
			}
		});
		// 列表Item事件
		prsv_allgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) 
			{
				// List positions are one higher than list indexes: position 1 maps to
				// sGoodEntities index 0. The tap toggles that entity's isSelect flag, and the
				// adapter is then notified to redraw.
				if (GoodListActivity.sGoodEntities.get(position-1).isSelect) 
				{
					GoodListActivity.sGoodEntities.get(position-1).isSelect = false;
				} 
				else
				{
					GoodListActivity.sGoodEntities.get(position-1).isSelect = true;
				}
				adapter.notifyDataSetChanged();
			}
			
		});
	}

	private void initView(View viewCustom) {
		 btn_allgood_sj = (Button)viewCustom.findViewById(R.id.btn_allgood_sj);
		 btn_allgood_xj = (Button)viewCustom.findViewById(R.id.btn_allgood_xj);
		 prsv_allgood = (PullToRefreshListView)viewCustom.findViewById(R.id.prsv_allgood);
		 ll_allgood_error = (LinearLayout)viewCustom.findViewById(R.id.ll_allgood_error);
		 ll_allgood_bottom = (LinearLayout)viewCustom.findViewById(R.id.ll_allgood_bottom);
		 
		 // Only the take-down button stays usable in this fragment; the other action button is
		 // hidden.
		 btn_allgood_sj.setVisibility(View.GONE);
		 
		 adapter = new GoodListAdapter(getActivity(), GoodListActivity.sGoodEntities);
		 prsv_allgood.setAdapter( adapter);
		 
		 oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					page = 1;
					GoodListActivity.getGoodsList(Utils.getUserID(getActivity()), type, rows, page);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					page+=1;	
					Utils.logCat("page========>"+page);
					GoodListActivity.getGoodsList(Utils.getUserID(getActivity()), type, rows, page);
				}
			};

			prsv_allgood.setOnRefreshListener(oListener2_active);
	}
	
	/**
	 * 刷新列表
	 */
	public void refresh(List<GoodEntity> goodEntities)
	{
		prsv_allgood.onRefreshComplete();
		// Clearing the flag means the next onCreateView fetches again only if the list is empty.
		// An empty reply hides the bottom bar and list without notifying the adapter.
		isRefresh = false;
		if(goodEntities.size()==0)
		{
			ll_allgood_error.setVisibility(View.VISIBLE);
			ll_allgood_bottom.setVisibility(View.GONE);
			prsv_allgood.setVisibility(View.GONE);
		}
		else
		{
			adapter.notifyDataSetChanged();
			ll_allgood_error.setVisibility(View.GONE);
			ll_allgood_bottom.setVisibility(View.VISIBLE);
			prsv_allgood.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭列表
	 */
	public void closeList()
	{
		// Unlike refresh, this always notifies the adapter and decides visibility from the shared
		// list instead of a passed-in result.
		prsv_allgood.onRefreshComplete();

		adapter.notifyDataSetChanged();
		
		if(GoodListActivity.sGoodEntities.size()==0)
		{
			ll_allgood_error.setVisibility(View.VISIBLE);
			ll_allgood_bottom.setVisibility(View.GONE);
			prsv_allgood.setVisibility(View.GONE);
		}
		else
		{
			ll_allgood_error.setVisibility(View.GONE);
			ll_allgood_bottom.setVisibility(View.VISIBLE);
			prsv_allgood.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Example: selected entries with sId 5 and 9 and one unselected entry in between produce
	 * "5,9,", with a trailing comma, appended to whatever sGoodsID already held.
	 */
	private void getGoodsID(List<GoodEntity> goodEntities) 
	{
		for (int i = 0; i < goodEntities.size(); i++) 
		{
			if (goodEntities.get(i).isSelect) 
			{
				sGoodsID = sGoodsID + goodEntities.get(i).sId + ",";
			}
		}
	}
}
