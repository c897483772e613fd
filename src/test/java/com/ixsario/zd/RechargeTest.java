/*
 * Tests recharges made through three payment ways. recharge() logs in, enters an amount, picks a
 * way and submits. pendingRecharge() then checks the new server record, which stays unpaid while
 * the points are unchanged. WXAPIFactory.payResult is static and decides the WeChat answer, so
 * unpaid() resets it to cancelled after each test.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixsario.zd.ui.ChongZhiActivity;
import com.ixsario.zd.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RechargeTest extends AppTestBase {

	@After
	public void unpaid() {
		// Without this reset, the ERR_OK set by one test would carry over into the tests that run
		// after it.
		WXAPIFactory.payResult = BaseResp.ErrCode.ERR_USER_CANCEL;
	}

	private ChongZhiActivity recharge(String amount, int way) {
		logIn();
		ChongZhiActivity recharge = start(ChongZhiActivity.class);
		type(recharge, R.id.et_cz_money, amount);
		click(recharge, way);
		click(recharge, R.id.btn_cz_commint);
		return recharge;
	}

	/** The newest recharge on the server, checking it is pending and the points are unchanged. */
	private JsonObject pendingRecharge(int way) {
		// Index 1 is the new recharge, following the one already in the fixture.
		JsonObject recharge = server.data("recharges").get(1).getAsJsonObject();
		assertEquals(way, recharge.get("iPrepaidWay").getAsInt());
		// Ten yuan gives 10 × 25 = 250 points.
		assertEquals(250.0, recharge.get("iIntegray").getAsDouble(), 0);
		assertEquals(false, recharge.get("paid").getAsBoolean());
		assertEquals(1000.0, server.data("merchants").get(0).getAsJsonObject().get("CanUseIntegral").getAsDouble(), 0);
		return recharge;
	}

	@Test
	public void anAmountShowsItsPointsAndAnEmptyOneIsRefused() {
		logIn();
		ChongZhiActivity recharge = start(ChongZhiActivity.class);
		click(recharge, R.id.btn_cz_commint);
		// An empty amount is refused before any payment starts.
		assertEquals("只能输入大于0的正整数", toast());
		type(recharge, R.id.et_cz_money, "10");
		assertEquals("250.00", text(recharge.getWindow().getDecorView(), R.id.et_cz_code));
	}

	@Test
	public void unionPayAnswersCancelled() {
		recharge("10", R.id.rl_cz_yl);
		assertEquals("支付取消", toast());
		// The asserted way codes are 2 for UnionPay, 0 for Alipay and 1 for WeChat.
		pendingRecharge(2);
	}

	@Test
	public void alipayAnswersCancelled() throws Exception {
		recharge("10", R.id.rl_cz_zfb);
		// This test waits for the toast instead of reading it at once.
		awaitToast("支付取消");
		pendingRecharge(0);
	}

	@Test
	public void weChatAnswersCancelled() {
		recharge("10", R.id.rl_cz_wx);
		// The WeChat answer comes back as an intent started on the application. It is passed into
		// WXPayEntryActivity the way the WeChat app would pass it.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WXPayEntryActivity result = start(WXPayEntryActivity.class, answer);
		assertEquals("取消支付", toast());
		assertTrue(result.isFinishing());
		pendingRecharge(1);
	}

	@Test
	public void aPaidWeChatRechargeShowsItsResult() {
		WXAPIFactory.payResult = BaseResp.ErrCode.ERR_OK;
		recharge("10", R.id.rl_cz_wx);
		// The record is marked paid on the server before the result screen opens. The screen then
		// shows the new balance of 1000 + 250 = 1250.
		server.markPaid(pendingRecharge(1).get("sId").getAsString());
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		View screen = start(WXPayEntryActivity.class, answer).getWindow().getDecorView();
		assertEquals(server.data("recharges").get(1).getAsJsonObject().get("sOrderNo").getAsString(),
				text(screen, R.id.tv_wxpay_ordernum));
		assertEquals("10.00", text(screen, R.id.tv_wxpay_money));
		assertEquals("250.00", text(screen, R.id.tv_wxpay_code));
		assertEquals("1250.00", text(screen, R.id.tv_wxpay_nowncode));
	}
}
