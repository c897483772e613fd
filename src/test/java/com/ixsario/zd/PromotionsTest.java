/*
 * Tests the promotion list's state tabs, keyword and time-range search, and changing a promotion's
 * time window. promotions() logs in and opens the list from the home screen. pickTime() opens a
 * date picker and drags its year wheel by real touch events. yearFromNow() gives the year prefix
 * that the date fields should then start with.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixsario.zd.datepicker.wheelview.WheelView;
import com.ixsario.zd.ui.ActivityManagerListActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.UpdateTimeActivity;
import com.ixsario.zd.weight.PullToRefreshListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PromotionsTest extends AppTestBase {

	private ActivityManagerListActivity promotions() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_hd);
		return next(home, ActivityManagerListActivity.class);
	}

	private static PullToRefreshListView list(ActivityManagerListActivity promotions) {
		return (PullToRefreshListView) promotions.findViewById(R.id.prsv_tk_manager);
	}

	/** Opens the time picker, drags its year wheel up by some years by touch, and confirms. */
	private static void pickTime(android.app.Activity screen, int field, int years) {
		click(screen, field);
		WheelView year = (WheelView) inDialog(R.id.year);
		// Treats each wheel item as 40 dp and converts that to pixels with the display density.
		// For example, at density 2 one year is 80 px.
		float itemHeight = 40 * screen.getResources().getDisplayMetrics().density;
		int turnedFrom = year.getCurrentItem();
		long time = SystemClock.uptimeMillis();
		// Touches down at y = 300, then makes ten moves 16 ms apart, each covering a tenth of the
		// distance. It lifts at y = 300 − years × itemHeight, so the wheel should advance exactly
		// `years` items.
		year.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int step = 1; step <= 10; step++) {
			year.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, 10,
					300 - years * itemHeight * step / 10, 0));
		}
		year.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 10, 300 - years * itemHeight, 0));
		assertEquals(turnedFrom + years, year.getCurrentItem());
		inDialog(R.id.txt_confirm).performClick();
		settle();
	}

	private static String yearFromNow(int years) {
		// Adds the years to the current date and formats it as "yyyy-". Date texts that start with
		// this prefix fall in that year.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, years);
		return new SimpleDateFormat("yyyy-", Locale.CHINA).format(calendar.getTime());
	}

	@Test
	public void eachTabListsThePromotionsOfItsState() {
		ActivityManagerListActivity promotions = promotions();
		// The in-progress tab lists three promotions, and the not-started tab lists two.
		assertEquals(3, rows(list(promotions)));
		assertEquals("状态：进行中", text(list(promotions).getRefreshableView().getChildAt(1), R.id.tv_item_am_type));
		click(promotions, R.id.rl_hds_wks);
		assertEquals(2, rows(list(promotions)));
		click(promotions, R.id.rl_hds_jxz);
		// The ended tab is clicked directly without click() and then left at once. The rows shown
		// must belong to the not-started tab that was opened last.
		promotions.findViewById(R.id.rl_hds_yjs).performClick();
		click(promotions, R.id.rl_hds_wks);
		assertEquals("状态：未开始", text(list(promotions).getRefreshableView().getChildAt(1), R.id.tv_item_am_type));
		click(promotions, R.id.rl_hds_yjs);
		assertEquals(2, rows(list(promotions)));
	}

	@Test
	public void searchByKeywordAndByTimeRange() {
		ActivityManagerListActivity promotions = promotions();
		type(promotions, R.id.et_hds_goodname, "鸡蛋");
		click(promotions, R.id.btn_hds_search);
		assertEquals(1, rows(list(promotions)));
		assertEquals("土鸡蛋", text(list(promotions).getRefreshableView().getChildAt(1), R.id.tv_item_am_name));

		// Clears the keyword, confirms the start picker without changing it, and moves the end a
		// year ahead. Only the two promotions still to come then match.
		type(promotions, R.id.et_hds_goodname, "");
		click(promotions, R.id.et_hds_start_time);
		inDialog(R.id.txt_confirm).performClick();
		pickTime(promotions, R.id.et_hds_endt_time, 1);
		assertTrue(text(promotions.getWindow().getDecorView(), R.id.et_hds_endt_time).startsWith(yearFromNow(1)));
		click(promotions, R.id.btn_hds_search);
		assertEquals("the two promotions still to come", 2, rows(list(promotions)));
	}

	@Test
	public void aNewWindowIsSavedAndMovesThePromotionToItsTab() {
		ActivityManagerListActivity promotions = promotions();
		// Position 1 is the first data row. Selecting it picks that promotion for the edit button.
		list(promotions).getRefreshableView().performItemClick(null, 1, 1);
		click(promotions, R.id.btn_myin_tx);
		UpdateTimeActivity update = next(promotions, UpdateTimeActivity.class);

		// The start moves a year ahead while the end stays earlier. The commit is refused and the
		// server's promotion data stays unchanged, compared as text.
		pickTime(update, R.id.et_up_start_time, 1);
		String before = server.data("promotions").toString();
		click(update, R.id.btn_update_time_commint);
		assertEquals("开始时间不能比结束时间小", toast());
		assertEquals("nothing sent", before, server.data("promotions").toString());

		// After one more year on the end picker, the end falls two years from now.
		pickTime(update, R.id.et_up_end_time, 1);
		assertTrue(text(update.getWindow().getDecorView(), R.id.et_up_end_time).startsWith(yearFromNow(2)));
		click(update, R.id.btn_update_time_commint);
		assertEquals("修改成功", toast());
		assertTrue(update.isFinishing());

		returnTo(promotions);
		// Back on the list, the in-progress tab drops from 3 to 2 and the not-started tab grows
		// from 2 to 3. The list reload also clears the earlier selection.
		assertEquals(2, rows(list(promotions)));
		click(promotions, R.id.btn_myin_tx);
		assertEquals("the reloaded list has no pick", "请选择活动", toast());
		click(promotions, R.id.rl_hds_wks);
		assertEquals(3, rows(list(promotions)));
	}
}
