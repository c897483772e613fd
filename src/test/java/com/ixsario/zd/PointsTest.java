/*
 * Covers the points screens: balances, ledger tabs with paging, withdrawal, and giving points to a
 * member. myPoints() reaches the points screen from the home screen and does not log in itself, so
 * each test calls logIn() first. available() reads the first merchant's usable points straight
 * from the server data, so tests can confirm the balance changed or stayed the same.
 * setTradePassword() stores a trade password, which withdrawals require.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.ixsario.zd.ui.ChongZhiActivity;
import com.ixsario.zd.ui.GiveIntegralActivity;
import com.ixsario.zd.ui.LoginActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.MyIntegralActivity;
import com.ixsario.zd.ui.SetPwdActivity;
import com.ixsario.zd.ui.TiXianActivity;
import com.ixsario.zd.ui.TiXianSuccessActivity;
import com.ixsario.zd.weight.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;

public class PointsTest extends AppTestBase {

	private MyIntegralActivity myPoints() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_wdjf);
		return next(home, MyIntegralActivity.class);
	}

	private static ListView records(MyIntegralActivity points) {
		return (ListView) points.findViewById(R.id.nslv_szjl);
	}

	private double available() {
		// The first merchant in the server's merchant data is the logged-in account in these
		// tests.
		return server.data("merchants").get(0).getAsJsonObject().get("CanUseIntegral").getAsDouble();
	}

	private void setTradePassword() {
		SetPwdActivity set = start(SetPwdActivity.class);
		// The same value goes in both fields, so the screen's match check passes.
		type(set, R.id.et_setPwd, "246810");
		type(set, R.id.et_setNewPwd, "246810");
		click(set, R.id.btn_setpwd_save);
	}

	@Test
	public void myPointsShowsTheBalancesAndEachTabsRecords() {
		logIn();
		MyIntegralActivity points = myPoints();
		View screen = points.getWindow().getDecorView();
		// The account starts with 1000 usable points and none frozen by withdrawals.
		assertEquals("1000.00", text(screen, R.id.tv_szjl_allcode));
		assertEquals("0.00", text(screen, R.id.tv_szjl_txdjjf));
		assertEquals(1, records(points).getAdapter().getCount());
		assertEquals("订单赠送", text(records(points).getChildAt(0), R.id.item_jifeng_title));
		assertEquals("+1000.00", text(records(points).getChildAt(0), R.id.item_jifeng_money));

		// The recharge-record tab has one entry and the withdrawal-record tab has none.
		click(points, R.id.rl_myin_czjl);
		assertEquals(1, records(points).getAdapter().getCount());
		assertEquals("订单号:CZ202612010001", text(records(points).getChildAt(0), R.id.item_chongzhi_type));
		click(points, R.id.rl_myin_txjl);
		assertEquals(0, records(points).getAdapter().getCount());

		points = recreate(points);
		// After recreation, the container holds exactly one child. The content is not added twice,
		// and the ledger tab is shown again.
		assertEquals(1, ((ViewGroup) points.findViewById(R.id.ll_myintegral)).getChildCount());
		assertEquals("订单赠送", text(records(points).getChildAt(0), R.id.item_jifeng_title));
		click(points, R.id.btn_myin_recharge);
		next(points, ChongZhiActivity.class);
	}

	@Test
	public void aFailedPullUpAsksForTheSamePageAgain() throws Exception {
		// Grows the fixture to twelve ledger entries by copying the first one. It also adds twelve
		// withdrawals numbered 1 to 12. The ledger already holds one entry, so copying starts at i
		// = 2.
		restartServer(data -> {
			JsonArray ledger = data.getAsJsonArray("ledger");
			for (int i = 1; i <= 12; i++) {
				if (i > 1) {
					ledger.add(ledger.get(0));
				}
				data.getAsJsonArray("withdrawals").add(JsonParser.parseString(
						"{businessId:'1',IDX:" + i + ",iDrawIntegral:10,dCreatTime:'2026-12-01 10:00:00'}"));
			}
		});
		logIn();
		MyIntegralActivity points = myPoints();
		for (int tab : new int[] { R.id.rl_myin_szjl, R.id.rl_myin_txjl }) {
			click(points, tab);
			PullToRefreshScrollView page = (PullToRefreshScrollView) points.findViewById(R.id.prsv_szjl_page);
			// A pull-up while offline fails with a toast. A second pull-up when back online must
			// fetch the missing page, giving 12 rows in total. If the failed page were skipped,
			// the count would not reach 12.
			offline();
			pull(page, false);
			assertEquals("获取数据失败", toast());
			online();
			pull(page, false);
			assertEquals(12, records(points).getAdapter().getCount());
		}
	}

	@Test
	public void theHomeScreenChecksTheTradePasswordOnceWhenTheNetworkIsDown() throws Exception {
		logIn();
		offline();
		start(MainActivity.class);
		// No requests are pending after the offline start, so the failed trade-password check is
		// not queued again.
		assertEquals(0, HttpUtils.pending());
	}

	@Test
	public void withdrawingNeedsATradePassword() {
		logIn();
		MyIntegralActivity points = myPoints();
		// No trade password is set in this test, so the withdraw button leads to the set-password
		// screen instead.
		click(points, R.id.btn_myin_tx);
		next(points, SetPwdActivity.class);
	}

	@Test
	public void aWithdrawalWithTheTradePasswordFreezesItsPoints() {
		logIn();
		setTradePassword();
		MyIntegralActivity points = myPoints();
		click(points, R.id.btn_myin_tx);
		TiXianActivity withdraw = next(points, TiXianActivity.class);
		assertEquals("1000.00", text(withdraw.getWindow().getDecorView(), R.id.et_tx_nowcode));
		// 250 points show as ¥10.00, which is 25 points per yuan: 250 / 25 = 10.
		type(withdraw, R.id.et_tx_code, "250");
		assertEquals("¥10.00", text(withdraw.getWindow().getDecorView(), R.id.et_tx_money));
		type(withdraw, R.id.et_tx_num, "6222000011112222");
		type(withdraw, R.id.et_tx_name, "张三");
		// A wrong trade password is refused, and the server balance stays at 1000.
		type(withdraw, R.id.et_tx_pwd, "000000");
		click(withdraw, R.id.btn_tx_commint);
		assertEquals("交易密码错误", toast());
		assertEquals(1000.0, available(), 0);

		type(withdraw, R.id.et_tx_pwd, "246810");
		click(withdraw, R.id.btn_tx_commint);
		next(withdraw, TiXianSuccessActivity.class);
		assertTrue(withdraw.isFinishing());

		MyIntegralActivity again = myPoints();
		View screen = again.getWindow().getDecorView();
		// After a withdrawal of 250, usable points are 1000 − 250 = 750 and frozen points are 250.
		assertEquals("750.00", text(screen, R.id.tv_szjl_allcode));
		assertEquals("250.00", text(screen, R.id.tv_szjl_txdjjf));
		click(again, R.id.rl_myin_txjl);
		assertEquals(1, records(again).getAdapter().getCount());
		assertEquals("250.00", text(records(again).getChildAt(0), R.id.item_tixian_money));
	}

	@Test
	public void aNewLoginOnTheSameHomeScreenAsksForTheTradePasswordAgain() {
		logIn();
		setTradePassword();
		MainActivity home = start(MainActivity.class);
		// Logs out and back in while the same home screen stays underneath. The home screen must
		// then check the trade password again for the new session. Because a password is set,
		// withdrawing must open the withdrawal screen.
		click(home, R.id.btn_exit);
		LoginActivity login = next(home, LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.btn_login_commint);
		returnTo(home);
		click(home, R.id.rl_main_wdjf);
		MyIntegralActivity points = next(home, MyIntegralActivity.class);
		click(points, R.id.btn_myin_tx);
		next(points, TiXianActivity.class);
	}

	@Test
	public void givePointsToAMemberAfterConfirming() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_zsjf);
		GiveIntegralActivity give = next(home, GiveIntegralActivity.class);
		assertEquals("1000.00", text(give.getWindow().getDecorView(), R.id.tv_give_allcode));

		type(give, R.id.et_give_phone, "13900009999");
		type(give, R.id.et_give_sendcode, "100");
		click(give, R.id.btn_give_commint);
		// Confirming the dialog sends the gift, and settle() waits for the reply. A phone number
		// that belongs to no member is refused.
		inDialog(R.id.btn_pos).performClick();
		settle();
		assertEquals("该会员不存在", toast());

		type(give, R.id.et_give_phone, "13900001111");
		click(give, R.id.btn_give_commint);
		// The confirm dialog repeats the phone number and the amount before anything is sent.
		assertEquals("确认赠送13900001111会员100积分？", text(inDialog(R.id.lLayout_bg), R.id.txt_msg));
		inDialog(R.id.btn_pos).performClick();
		settle();
		assertEquals("赠送成功", toast());
		assertTrue(give.isFinishing());
		// The merchant goes from 1000 to 900 points, and the first member receives the 100 points.
		assertEquals(900.0, available(), 0);
		assertEquals(100.0, server.data("members").get(0).getAsJsonObject().get("integral").getAsDouble(), 0);
	}
}
