/*
 * Lists activity entries filtered by the search values held in static fields of
 * ActivityManagerListActivity, with pull-down to reload and pull-up to page further. Every request
 * here passes ActivityManagerListActivity.keyword, StartTime and EndTime with last argument -1,
 * including the first load in onCreateView. Rows live in activityEntities, which the adapter reads
 * directly. After that list and total change, refresh() must be called to redraw, stop the pull
 * indicator and enable or disable paging. Tapping a row records its id and index, and the button
 * forwards that entry to UpdateTimeActivity.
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

/**
 * 活动管理
 * 
 */
public class HDsearchFragment extends Fragment {
	private View viewCustom;

	/**
	 * One static flag for all instances of this class; setting it makes the next onCreateView
	 * fetch page 1 again, and refresh() resets it.
	 */
	public static boolean isRefresh = false;

	private LinearLayout ll_hd_manager_error;
	private RelativeLayout rl_hd_manager;

	/**
	 * The adapter holds this same list, so changing it and then calling refresh() is what updates
	 * the screen.
	 */
	public List<ActivityEntity> activityEntities = new ArrayList<>();

	private ActivityManagerAdapter adapter;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	private PullToRefreshListView prsv_tk_manager;
	private Button btn_myin_tx;
	/**
	 * rows is the page size and page is 1-based; total is the server count that refresh() compares
	 * with the loaded size.
	 */
	public int rows = 10;
	public int page = 1;
	public int total = 0;
	private String sId;
	public int iSelect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, view lookup and listeners run only the first time; later calls reuse the same
		// view tree.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_activity_manager, null);
			initView(viewCustom);
			initOnClickListener();
		}
		// Android does not allow a view that still has a parent to be added again, so the kept
		// view is removed from its old container.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}

		// Fetches only when the list is empty or a reload was flagged, using the current search
		// keyword and time range.
		if (activityEntities.size() == 0 || isRefresh) {
			page = 1;
			ActivityManagerListActivity.getDataList(rows, page, ActivityManagerListActivity.keyword, Utils.getUserID(getActivity()),
					ActivityManagerListActivity.StartTime, ActivityManagerListActivity.EndTime, -1);
		}

		return viewCustom;
	}

	private void initOnClickListener() {
		btn_myin_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(sId)) {
					Utils.showToast(getActivity(), "请选择活动");
				} else {
					// Reads times from the row at iSelect, which the last item tap set.
					startActivity(new Intent(getActivity(), UpdateTimeActivity.class).putExtra("sId", sId)
							.putExtra("dStartTime", activityEntities.get(iSelect).dActivityStartTime)
							.putExtra("dEndtime", activityEntities.get(iSelect).dActivityEndTime));
				}

			}
		});

		prsv_tk_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Every flag is cleared before one is set, so only the tapped row shows as
				// selected.
				for (int i = 0; i < activityEntities.size(); i++) {
					activityEntities.get(i).isSelect = false;
				}
				// Positions are shifted by one from indexes, e.g. position 1 is the first entry,
				// index 0.
				iSelect = position - 1;
				activityEntities.get(position - 1).isSelect = true;
				sId = activityEntities.get(position - 1).sId;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initView(View viewCustom) {
		ll_hd_manager_error = (LinearLayout) viewCustom.findViewById(R.id.ll_hd_manager_error);
		prsv_tk_manager = (PullToRefreshListView) viewCustom.findViewById(R.id.prsv_tk_manager);
		btn_myin_tx = (Button) viewCustom.findViewById(R.id.btn_myin_tx);
		rl_hd_manager = (RelativeLayout) viewCustom.findViewById(R.id.rl_hd_manager);

		adapter = new ActivityManagerAdapter(getActivity(), activityEntities);
		prsv_tk_manager.setAdapter(adapter);

		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				ActivityManagerListActivity.getDataList(rows, page, ActivityManagerListActivity.keyword, Utils.getUserID(getActivity()),
						ActivityManagerListActivity.StartTime, ActivityManagerListActivity.EndTime, -1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Moves to the next page with the same filters; the count is not rolled back if
				// the page comes back empty.
				page++;
				ActivityManagerListActivity.getDataList(rows, page, ActivityManagerListActivity.keyword, Utils.getUserID(getActivity()),
						ActivityManagerListActivity.StartTime, ActivityManagerListActivity.EndTime, -1);
			}
		};

		prsv_tk_manager.setOnRefreshListener(oListener2_active);

	}

	public void refresh() {
		adapter.notifyDataSetChanged();
		prsv_tk_manager.onRefreshComplete();
		isRefresh = false;
		// On a first-page result the rows are new, so sId is cleared and the button shows the pick
		// prompt until another tap.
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
		// When loaded rows match total, pull-up is removed; e.g. total 12 with 10 rows allows
		// BOTH, and with 12 rows only pull-from-start.
		if (total == activityEntities.size()) {
			prsv_tk_manager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			prsv_tk_manager.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

}
