/*
 * Tests the store information screen and the password settings. settings() opens the settings
 * screen from the home screen without logging in, so tests log in first. change() starts the
 * shared password-change screen with a "title" extra and fills in the old password and the new one
 * twice. It returns the screen so callers can check whether it finished. The login-password and
 * trade-password changes both run through change(), with different titles.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixsario.zd.ui.FindJYPwdActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.SetPwdActivity;
import com.ixsario.zd.ui.SettingActivity;
import com.ixsario.zd.ui.StoreInformationActivity;
import com.ixsario.zd.ui.UpdateLoginPwdActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StoreAndSecurityTest extends AppTestBase {

	private SettingActivity settings() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_set);
		return next(home, SettingActivity.class);
	}

	/**
	 * The new password goes in both the new and the confirm fields, so only the old password
	 * decides the outcome.
	 */
	private UpdateLoginPwdActivity change(String title, String oldPwd, String newPwd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateLoginPwdActivity.class);
		UpdateLoginPwdActivity update = start(UpdateLoginPwdActivity.class, intent.putExtra("title", title));
		// The screen shows the passed title, which confirms the extra was read.
		assertEquals(title, text(update.getWindow().getDecorView(), R.id.tv_title_name));
		type(update, R.id.et_upLoginPwd, oldPwd);
		type(update, R.id.et_upLoginNewPwd, newPwd);
		type(update, R.id.et_upLoginAgPwd, newPwd);
		click(update, R.id.btn_update);
		return update;
	}

	@Test
	public void theStoreScreenShowsItsFiguresAndSavesANewLogoContactAndPhone() throws Exception {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_shopping);
		StoreInformationActivity store = next(home, StoreInformationActivity.class);
		View screen = store.getWindow().getDecorView();
		assertEquals("幸福生鲜店", text(screen, R.id.tv_store_name));
		// These figures come from the fixture and check the screen's formatting of the score,
		// goods, orders, money and people.
		assertEquals("2.8分", text(screen, R.id.tv_store_df));
		assertEquals("14件", text(screen, R.id.tv_store_spzjs));
		assertEquals("3单", text(screen, R.id.tv_store_orderNum));
		assertEquals("¥108.00", text(screen, R.id.tv_store_money));
		assertEquals("5人", text(screen, R.id.tv_store_num));

		// The logo picked here is uploaded. The stored logo must be a URL under the server's
		// upload path, not a local file.
		click(store, R.id.iv_store_logo);
		pickPhoto(store);
		type(store, R.id.et_store_lname, "王五");
		type(store, R.id.et_store_phone, "0931-7777777");
		click(store, R.id.btn_save);
		assertEquals("保存成功", toast());
		assertTrue(store.isFinishing());

		String logo = server.data("merchants").get(0).getAsJsonObject().get("sStoreLogo").getAsString();
		assertTrue(logo, logo.startsWith(server.baseUrl() + "/files/upload_"));
		// A fresh store screen loads the saved contact and phone back from the server.
		View again = start(StoreInformationActivity.class).getWindow().getDecorView();
		assertEquals("王五", text(again, R.id.et_store_lname));
		assertEquals("0931-7777777", text(again, R.id.et_store_phone));
	}

	@Test
	public void settingsOfferToSetATradePasswordUntilOneIsStored() {
		logIn();
		SettingActivity settings = settings();
		// Before a trade password exists, only the set row shows. After one is saved, the set row
		// hides, and the change and recover rows appear.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_set_setpwd).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.rl_set_updjpwd).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.rl_set_findjpwd).getVisibility());

		click(settings, R.id.rl_set_setpwd);
		SetPwdActivity set = next(settings, SetPwdActivity.class);
		type(set, R.id.et_setPwd, "246810");
		type(set, R.id.et_setNewPwd, "246810");
		click(set, R.id.btn_setpwd_save);
		assertTrue(set.isFinishing());

		SettingActivity reopened = settings();
		assertEquals(View.GONE, reopened.findViewById(R.id.rl_set_setpwd).getVisibility());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.rl_set_updjpwd).getVisibility());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.rl_set_findjpwd).getVisibility());
	}

	@Test
	public void changeTheLoginPassword() {
		logIn();
		// A wrong old password is refused. The right one finishes the screen, and the new password
		// then logs in.
		change("修改登录密码", "000000", "abc123");
		assertEquals("原密码错误", toast());
		assertTrue(change("修改登录密码", "123456", "abc123").isFinishing());
		assertEquals("1", logInAs(PHONE, "abc123"));
	}

	@Test
	public void changeThenRecoverTheTradePassword() {
		logIn();
		SetPwdActivity set = start(SetPwdActivity.class);
		type(set, R.id.et_setPwd, "246810");
		type(set, R.id.et_setNewPwd, "246810");
		click(set, R.id.btn_setpwd_save);

		// The change succeeds only because the trade password was set just above.
		assertTrue(change("修改交易密码", "246810", "135790").isFinishing());

		FindJYPwdActivity find = start(FindJYPwdActivity.class);
		click(find, R.id.btn_jy_getcode);
		// Waiting 61 seconds lets the countdown expire before the code is checked.
		leaveFor(find, Duration.ofSeconds(61));
		assertTrue(find.findViewById(R.id.btn_jy_getcode).isClickable());
		type(find, R.id.et_jy_code, server.lastCode(PHONE, "5"));
		type(find, R.id.et_jy_newpwd, "112233");
		type(find, R.id.et_jy_qpwd, "112233");
		click(find, R.id.btn_jy_commint);
		assertTrue(find.isFinishing());

		// After recovery, the password set by the earlier change is refused, and only the
		// recovered password is accepted.
		change("修改交易密码", "135790", "445566");
		assertEquals("原交易密码错误", toast());
		assertTrue(change("修改交易密码", "112233", "445566").isFinishing());
	}
}
