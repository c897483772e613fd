/*
 * Tests registration, the agreement page and login-password recovery. Each flow runs through the
 * app's screens against the test server. server.lastCode() reads the SMS code the server issued
 * for a phone and kind, so the tests type real codes. logInAs() returns a value that the tests
 * compare with an account's expected result.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;

import com.ixsario.zd.ui.AgreementActivity;
import com.ixsario.zd.ui.FindLoginPwdActivity;
import com.ixsario.zd.ui.LoginActivity;
import com.ixsario.zd.ui.RegisterActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

public class RegisterTest extends AppTestBase {

	private static final String NEW_PHONE = "13700000002";

	@Test
	public void registerWithPhotosAndADistrictThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_login_register);
		RegisterActivity register = next(login, RegisterActivity.class);

		type(register, R.id.et_register_name, NEW_PHONE);
		click(register, R.id.btn_register_getcode);
		// The code is read only after the get-code click, so it is the one just issued.
		type(register, R.id.et_register_code, server.lastCode(NEW_PHONE, "3"));
		type(register, R.id.et_register_pwd, "abcdef");
		type(register, R.id.et_register_qpwd, "abcdef");
		type(register, R.id.et_register_djmc, "新店");
		type(register, R.id.et_register_djdz, "新路2号");
		type(register, R.id.et_register_zydz, "蔬菜");
		type(register, R.id.et_register_kfdh, "0931-1234567");
		type(register, R.id.et_register_lxrxm, "李四");

		click(register, R.id.et_register_ssqx);
		GridView districts = (GridView) inDialog(R.id.nsgv_select_area);
		// District grid position 2 fills the district field.
		districts.performItemClick(null, 2, 2);
		assertEquals("安宁区", text(register.getWindow().getDecorView(), R.id.et_register_ssqx));

		// For each of the three photo grids, position 0 adds a photo. After one pick, the grid
		// holds the photo plus the add cell.
		for (int grid : new int[] { R.id.gv_register_yyzz, R.id.gv_register_mhz, R.id.gv_register_sfz }) {
			GridView photos = (GridView) register.findViewById(grid);
			photos.performItemClick(null, 0, 0);
			pickPhoto(register);
			assertEquals("the photo and the add cell", 2, photos.getAdapter().getCount());
		}

		click(register, R.id.btn_register);
		assertEquals("注册成功，请使用手机号登录", text(inDialog(R.id.lLayout_bg), R.id.txt_msg));
		inDialog(R.id.btn_neg).performClick();
		assertTrue(register.isFinishing());

		// The new merchant is record 1 after the fixture's one. Its store image must download from
		// the server with some bytes.
		String registered = server.data("merchants").get(1).getAsJsonObject().get("sStoreImg").getAsString();
		try (InputStream photo = new URL(registered).openStream()) {
			assertTrue(photo.readAllBytes().length > 0);
		}
		// The new account logs in and yields "2", while the existing account yields "1".
		assertEquals("2", logInAs(NEW_PHONE, "abcdef"));
	}

	@Test
	public void anInvalidPhoneGetsNoCode() {
		RegisterActivity register = start(RegisterActivity.class);
		// A seven-digit number is refused before any code is sent.
		type(register, R.id.et_register_name, "1380000");
		click(register, R.id.btn_register_getcode);
		assertEquals("格式不正确", toast());
	}

	@Test
	public void theAgreementShowsTheServersText() {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.tv_register_agreement);
		AgreementActivity agreement = next(register, AgreementActivity.class);
		WebView page = (WebView) agreement.findViewById(R.id.wv_agreement);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("商家应如实填写店铺信息"));
	}

	@Test
	public void recoverTheLoginPasswordWithAnSmsCode() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_login_findPwd);
		FindLoginPwdActivity find = next(login, FindLoginPwdActivity.class);
		type(find, R.id.et_zh_phone, PHONE);
		click(find, R.id.btn_zh_getcode);
		// Waiting 61 seconds lets the resend countdown run out, so the get-code button becomes
		// clickable again.
		leaveFor(find, Duration.ofSeconds(61));
		assertTrue(find.findViewById(R.id.btn_zh_getcode).isClickable());
		type(find, R.id.et_zh_pwd, "newpass1");
		type(find, R.id.et_zh_zpwd, "newpass1");

		// Chooses a code that surely differs from the one issued, so the submit must fail.
		type(find, R.id.et_zh_code, "000000".equals(server.lastCode(PHONE, "4")) ? "111111" : "000000");
		click(find, R.id.btn_zh_commint);
		assertEquals("验证码错误", toast());

		click(find, R.id.btn_zh_getcode);
		type(find, R.id.et_zh_code, server.lastCode(PHONE, "4"));
		click(find, R.id.btn_zh_commint);
		assertTrue(find.isFinishing());
		// The old password now yields "" and the new one yields "1".
		assertEquals("", logInAs(PHONE, "123456"));
		assertEquals("1", logInAs(PHONE, "newpass1"));
	}
}
