/*
 * Checks logging in from a home tile, refused and incomplete logins, logging out, a session the
 * server rejects, and the double back press that ends the app. userId() reads the stored merchant
 * id, which these tests expect to be "" without a login.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.ixsario.zd.ui.LoginActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	private static String userId() {
		return Utils.getUserID(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logInFromATileThenTheHomeScreenShowsTheServersCounts() {
		// Built without start(), so it is not in the shared list and teardown does not close it;
		// its restart is done by hand below.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Without a login the exit button is hidden.
		assertEquals(View.GONE, home.get().findViewById(R.id.btn_exit).getVisibility());

		click(home.get(), R.id.rl_main_goods);
		LoginActivity login = next(home.get(), LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.btn_login_commint);
		assertTrue(login.isFinishing());
		assertEquals("1", userId());

		// Going through stop and restart makes the home screen load its counts under the new
		// login.
		home.pause().stop().restart().start().resume();
		settle();
		View screen = home.get().getWindow().getDecorView();
		assertEquals("4", text(screen, R.id.tv_main_ordernum));
		assertEquals("2", text(screen, R.id.tv_main_tknum));
		assertEquals("13", text(screen, R.id.tv_main_pjnum));
		assertEquals("3", text(screen, R.id.tv_main_msgnum));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_main_msgnum).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_exit).getVisibility());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		click(login, R.id.btn_login_commint);
		// With the password empty the screen shows its own prompt and no id is stored.
		assertEquals("请填写账户信息", toast());

		type(login, R.id.et_login_pwd, "654321");
		click(login, R.id.btn_login_commint);
		assertEquals("账号或密码错误", toast());
		// The refused login leaves no id stored.
		assertEquals("", userId());
	}

	@Test
	public void logOutClearsTheLoginAndOpensTheLoginScreen() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.btn_exit);
		assertEquals("", userId());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_main_ordernum).getVisibility());
		next(home, LoginActivity.class);
	}

	@Test
	public void aRejectedSessionOpensTheLoginScreen() {
		// The server knows no merchant 999, so the home screen rejects the session, finishes and
		// opens the login screen.
		Utils.saveSharedPreferences(RuntimeEnvironment.getApplication(), "sId", "999");
		MainActivity home = start(MainActivity.class);
		assertEquals("登录已失效，请重新登录", toast());
		assertTrue(home.isFinishing());
		next(home, LoginActivity.class);
	}

	@Test
	public void backTwiceEndsTheApp() {
		MainActivity home = start(MainActivity.class);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		// The first back press only warns; the second, right after it, finishes the screen.
		assertTrue(!home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
