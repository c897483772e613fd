/*
 * A list that grows to the height of all its rows inside a scrolling parent instead of scrolling
 * itself.
 */
package com.ixsario.zd.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：量出全部行的高度，放在可滚动的父布局或列表行里。
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec,
		// so AT_MOST lets every row count toward the height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
