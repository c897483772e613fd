/*
 * Tests the refund screen's four state tabs and the agree, refuse and complete actions, which move
 * refunds between those tabs. refunds() logs in and opens the screen from the home screen. row()
 * skips the child that precedes the data rows, and tap() clicks a button in a row and waits for
 * the reply. TuiKuanMangerActivity.dshTuiKuanEntities is a static list, so it is checked directly
 * and across visits.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.ixsario.zd.ui.ImagePagerActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.TuiKuanMangerActivity;
import com.ixsario.zd.weight.PullToRefreshBase.Mode;
import com.ixsario.zd.weight.PullToRefreshListView;

import org.junit.Test;

public class RefundsTest extends AppTestBase {

	private TuiKuanMangerActivity refunds() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_tk);
		return next(home, TuiKuanMangerActivity.class);
	}

	private static PullToRefreshListView list(TuiKuanMangerActivity refunds) {
		return (PullToRefreshListView) refunds.findViewById(R.id.prsv_tk_manager);
	}

	private static View row(TuiKuanMangerActivity refunds, int index) {
		return list(refunds).getRefreshableView().getChildAt(index + 1);
	}

	private static void tap(TuiKuanMangerActivity refunds, int index, int button) {
		row(refunds, index).findViewById(button).performClick();
		settle();
	}

	@Test
	public void eachTabListsItsRefundsWithTheirGoods() {
		TuiKuanMangerActivity refunds = refunds();
		assertEquals(2, rows(list(refunds)));
		// Every pending refund fits on the first load, so pull-up stays off.
		assertEquals("all pending refunds are shown, so no pull-up", Mode.PULL_FROM_START, list(refunds).getMode());
		assertEquals("退款号：TK20261200001", text(row(refunds, 0), R.id.tv_item_tk_orderl));
		ListView goods = (ListView) row(refunds, 0).findViewById(R.id.nslv_item_tk);
		assertEquals("红富士苹果", text(goods.getChildAt(0), R.id.tv_item_tk_name));
		assertEquals("同意", text(row(refunds, 0), R.id.btn_item_tk_right));
		click(refunds, R.id.rl_tk_yty);
		assertEquals(2, rows(list(refunds)));
		click(refunds, R.id.rl_tk_yju);
		assertEquals(1, rows(list(refunds)));
		click(refunds, R.id.rl_tk_ywc);
		assertEquals(1, rows(list(refunds)));
		// Finished refunds show no action button.
		assertEquals(View.GONE, row(refunds, 0).findViewById(R.id.btn_item_tk_right).getVisibility());
	}

	@Test
	public void agreeRefuseAndCompleteMoveRefundsBetweenTabs() {
		TuiKuanMangerActivity refunds = refunds();
		// Agreeing to the first pending refund leaves 1. The center button then acts on the
		// remaining one and empties the static pending list.
		tap(refunds, 0, R.id.btn_item_tk_right);
		assertEquals("操作成功", toast());
		assertEquals(1, rows(list(refunds)));
		tap(refunds, 0, R.id.btn_item_tk_center);
		assertEquals(0, TuiKuanMangerActivity.dshTuiKuanEntities.size());

		// The refused tab grows from 1 to 2 and the agreed tab from 2 to 3, with the newly agreed
		// refund first. Completing that refund moves it to the finished tab, which grows from 1 to
		// 2.
		click(refunds, R.id.rl_tk_yju);
		assertEquals(2, rows(list(refunds)));
		click(refunds, R.id.rl_tk_yty);
		assertEquals(3, rows(list(refunds)));
		assertEquals("退款号：TK20261200001", text(row(refunds, 0), R.id.tv_item_tk_orderl));
		tap(refunds, 0, R.id.btn_item_tk_right);
		assertEquals(2, rows(list(refunds)));
		click(refunds, R.id.rl_tk_ywc);
		assertEquals(2, rows(list(refunds)));
	}

	@Test
	public void afterAgreeingThePendingTabReloadsItsOwnListAlsoOnTheNextVisit() {
		TuiKuanMangerActivity refunds = refunds();
		tap(refunds, 0, R.id.btn_item_tk_right);
		// A pull on the pending tab is started and the test then switches tabs. The agreed tab
		// must keep its own three rows rather than the pull's reply.
		pull(list(refunds), true);
		click(refunds, R.id.rl_tk_yty);
		assertEquals("the pull's reply did not land here", 3, rows(list(refunds)));

		// The screen is left and destroyed, and a new one is opened. Because the pending list is
		// static, the new screen must load only the one refund still pending.
		click(refunds, R.id.ll_title_back);
		destroy(refunds);
		TuiKuanMangerActivity again = refunds();
		assertEquals(1, rows(list(again)));
		assertEquals("退款号：TK20261200002", text(row(again, 0), R.id.tv_item_tk_orderl));
	}

	@Test
	public void tappingARefundPhotoOpensTheViewerOnIt() {
		TuiKuanMangerActivity refunds = refunds();
		// The second photo in the row opens the viewer on image 2 of 3.
		tap(refunds, 0, R.id.iv_item_tk_img2);
		ImagePagerActivity viewer = next(refunds, ImagePagerActivity.class);
		assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.indicator));
	}
}
