/*
 * Shows a pull-to-refresh list of activity entries, lets the user mark one as selected, and opens
 * UpdateTimeActivity with that entry's id and start and end times. Loading goes through the static
 * ActivityManagerListActivity.getDataList with a trailing argument of 2, using the page and rows
 * kept here. refresh() redraws from the public fields activityEntities, page and total: it shows
 * either the error layout or the list, and turns pull-up paging off once every entry is loaded.
 * Selection state lives in sId and iSelect, set together by an item click.
 */
package com.ixsario.zd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.ActivityManagerAdapter;
import com.ixsario.zd.entity.ActivityEntity;
import com.ixsario.zd.ui.ActivityManagerListActivity;
import com.ixsario.zd.ui.UpdateTimeActivity;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HDyjsFragment extends Fragment {
	private View viewCustom;
	private LinearLayout ll_hd_manager_error;
	private PullToRefreshListView prsv_tk_manager;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active; // 刷新对象
	private Button btn_myin_tx;
	private ActivityManagerAdapter adapter;
	/**
	 * The adapter is built over this list in initView, and refresh(), the button and the item
	 * click all read entries from it by index.
	 */
	public List<ActivityEntity> activityEntities = new ArrayList<ActivityEntity>();
	/**
	 * Page size sent with every request; page is 1-based and total is the full count that
	 * refresh() compares with the list size.
	 */
	public int rows = 10;
	public int page = 1;
	public int total = 0;
	/**
	 * Id of the selected entry; empty means no selection, which the button rejects with a toast.
	 */
	private String sId;
	private RelativeLayout rl_hd_manager;
	/**
	 * Static, so it is shared by every instance: when true, onCreateView reloads page 1 even if
	 * the list already has entries, and refresh() sets it back to false.
	 */
	public static boolean isRefresh = false;
	/**
	 * Index into activityEntities of the selected entry, always set together with sId.
	 */
	public int iSelect;

	public HDyjsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused, so the list, its adapter and
		// its listeners survive later onCreateView calls.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_activity_manager,
					null);
			initView(viewCustom);
			initOnClickListener();
		}
		// A reused view may still be attached to its previous container, and Android throws if a
		// view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (null != parent) {
			parent.removeView(viewCustom);
		}
		// The first load uses an empty keyword and empty start and end times, ignoring the filters
		// that pull-down uses.
		if(activityEntities.size()==0||isRefresh){
			page=1;
			ActivityManagerListActivity.getDataList(rows, page, "",
					Utils.getUserID(getActivity()), "", "", 2);
		}
		return viewCustom;
	}

	private void initOnClickListener() {
		btn_myin_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(Utils.isEmpty(sId)){
					Utils.showToast(getActivity(), "请选择活动");
				}else{
					// iSelect is only set by the item click that also sets sId, so a non-empty sId
					// means iSelect points at the chosen entry.
					startActivity(new Intent(getActivity(),UpdateTimeActivity.class).putExtra("sId", sId).putExtra("dStartTime", activityEntities.get(iSelect).dActivityStartTime).putExtra("dEndtime", activityEntities.get(iSelect).dActivityEndTime));
					}
			}
		});
		prsv_tk_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Clears every flag first so at most one entry is marked as selected.
				for (int i = 0; i < activityEntities.size(); i++) {
					activityEntities.get(i).isSelect = false;
				}
				// List positions are one higher than list indexes, so position 1 selects
				// activityEntities entry 0.
				iSelect=position-1;
				activityEntities.get(position - 1).isSelect = true;
				sId=activityEntities.get(position-1).sId;
				adapter.notifyDataSetChanged();
			}
		});
	}    
	private void initView(View viewCustom) {
		ll_hd_manager_error = (LinearLayout) viewCustom
				.findViewById(R.id.ll_hd_manager_error);
		prsv_tk_manager = (PullToRefreshListView) viewCustom
				.findViewById(R.id.prsv_tk_manager);
		btn_myin_tx=(Button) viewCustom.findViewById(R.id.btn_myin_tx);
		rl_hd_manager=(RelativeLayout) viewCustom.findViewById(R.id.rl_hd_manager);
		adapter = new ActivityManagerAdapter(getActivity(), activityEntities);
		prsv_tk_manager.setAdapter(adapter);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts again from page 1 with the activity's current keyword,
				// StartTime and EndTime filters.
				page = 1;
				ActivityManagerListActivity.getDataList(rows, page,
						ActivityManagerListActivity.keyword,
						Utils.getUserID(getActivity()),
						ActivityManagerListActivity.StartTime,
						ActivityManagerListActivity.EndTime, 2);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Page is raised before the request, so with rows 10, after page 1 the next pull
				// asks for page 2.
				page++;
				ActivityManagerListActivity.getDataList(rows, page,
						ActivityManagerListActivity.keyword,
						Utils.getUserID(getActivity()),
						ActivityManagerListActivity.StartTime,
						ActivityManagerListActivity.EndTime, 2);
			}
		};
		prsv_tk_manager.setOnRefreshListener(oListener2_active);
	}

	/**
	 * 刷新列表及显示状态
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
		prsv_tk_manager.onRefreshComplete();
		// Clearing the flag means the next onCreateView reloads only if the list is empty.
		isRefresh=false;
		// A first-page load drops the selection, so the button asks for a new choice before
		// starting UpdateTimeActivity.
		if (page == 1) {
			sId = "";
		}
		if (activityEntities.size() == 0) {
			ll_hd_manager_error.setVisibility(View.VISIBLE);
			rl_hd_manager.setVisibility(View.GONE);
		} else {
			ll_hd_manager_error.setVisibility(View.GONE);
			rl_hd_manager.setVisibility(View.VISIBLE);
		}

		// For example, with total 23, after two pages the size is 20 and both directions stay on;
		// after the third page the size is 23 and only pull-down remains.
		if (total == activityEntities.size()) {
			prsv_tk_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			prsv_tk_manager.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

}
