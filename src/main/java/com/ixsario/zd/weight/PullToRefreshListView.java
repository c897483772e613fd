/*
 * Places the pull header inside the ListView as a header row that cannot be selected, so adapter
 * positions in item clicks are one above data indexes. The list is at its start when its first row
 * sits at the top padding. It is at its end when its last row's bottom lies within the bottom
 * padding.
 */
package com.ixsario.zd.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的列表：下拉头部是列表的第一行，所以行点击的位置比数据下标大一。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected void addHeader(View header) {
		getRefreshableView().addHeaderView(header, null, false);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// The pull header row is hidden, so the first row of data at the top is the start.
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() <= list.getHeaderViewsCount()
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int last = list.getChildCount() - 1;
		// The last visible position is compared with the adapter count, which includes the header
		// row.
		return last < 0 || list.getLastVisiblePosition() >= list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
