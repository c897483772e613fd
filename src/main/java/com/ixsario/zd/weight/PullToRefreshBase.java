/*
 * Wraps a scrollable child view under a text header and turns a vertical drag past the child's
 * start or end into a refresh callback. Subclasses create the child and say when it sits at its
 * start or end. The touch code intercepts a drag once it passes the touch slop there, updates the
 * header label while it moves, and calls the listener when released past the distance. A refresh
 * stays running, and blocks new pulls, until onRefreshComplete() is called.
 */
package com.ixsario.zd.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zd.R;

/**
 * 下拉刷新、上拉加载的基类：拖动到顶部再下拉，或到底部再上拉，超过 PULL_DISTANCE_DP 后松手即回调。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * DISABLED and MANUAL_REFRESH_ONLY allow no pull in either direction, since neither method
		 * below accepts them.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The distance scales with density: at density 2 a drag must pass 120 px to trigger a refresh.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private final T refreshableView;
	private final TextView headerText;
	private final int touchSlop;
	private Mode mode;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	/** 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise. */
	private int pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.ptrMode });
		// The XML attribute holds the enum's ordinal, so reordering the constants changes what
		// existing layouts mean; without the attribute the mode is PULL_FROM_START.
		mode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View headerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		headerText = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_text);
		refreshableView = createRefreshableView(context, attrs);
		// The header is added before the child so it sits above it, unless a subclass places it
		// elsewhere.
		addHeader(headerLayout);
		// super.addView is needed because this class's own addView sends children into the
		// refreshable view.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The header starts hidden and appears only once a pull begins.
		showHeader(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the pull header where this kind of view shows it. */
	protected void addHeader(View header) {
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	/** Children written inside this view in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		showHeader(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return startsPull(event);
	}

	/** Follows a drag until it pulls past the start or the end in a direction the mode allows. */
	private boolean startsPull(MotionEvent event) {
		// While a refresh runs, or when no listener is set, no drag is taken, so the child scrolls
		// normally.
		if (refreshing || listener == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// Once pulling is set it keeps its direction until the gesture ends, even if the
			// finger moves back.
			if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
				pulling = -1;
			}
			break;
		default:
			break;
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag that no child takes arrives here from its start.
		if (pulling == 0 && !startsPull(event)) {
			// Accepting ACTION_DOWN keeps the gesture's later events coming here, where startsPull
			// can still begin a pull.
			return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
		}
		// Distance is measured along the pull direction. With pulling -1 and a drag from 500 to
		// 350 px, -150 times -1 gives 150, which passes the 120 px limit at density 2.
		boolean released = (event.getY() - downY) * pulling > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showHeader(released ? R.string.pull_to_refresh_release_label : pulling > 0
					? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label);
			break;
		case MotionEvent.ACTION_UP:
			// The direction is saved before pulling is reset so the right callback runs.
			int direction = pulling;
			pulling = 0;
			if (released) {
				// refreshing stays true until onRefreshComplete(), which also hides the header
				// again.
				refreshing = true;
				showHeader(R.string.pull_to_refresh_refreshing_label);
				if (direction > 0) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			} else {
				showHeader(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = 0;
			showHeader(0);
			break;
		default:
			break;
		}
		return true;
	}

	/** Shows the header with a label, or hides it for 0. */
	private void showHeader(int label) {
		// 0 is never a valid resource id, so it serves as the hide signal.
		if (label != 0) {
			headerText.setText(label);
		}
		headerText.setVisibility(label == 0 ? GONE : VISIBLE);
	}
}
