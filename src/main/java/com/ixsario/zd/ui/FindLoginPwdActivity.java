/*
 * Recovers the login password with a phone number, a verification code and a new password. getCode
 * sends a signed code request with tag 1 for a phone number that passes Utils.isMobile. findPwd
 * sends the phone, the MD5 of the new password and the code with tag 2. successCallback and
 * errorCallback both switch on that tag. A successful code request starts a 60-second TimeCount
 * that locks the code button, and a successful reset closes the screen.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.MD5Utils;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 找回密码
 * 
 */
public class FindLoginPwdActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.et_zh_code)
	private EditText et_zh_code;

	@ViewInject(R.id.et_zh_phone)
	private EditText et_zh_phone;

	@ViewInject(R.id.et_zh_pwd)
	private EditText et_zh_pwd;

	@ViewInject(R.id.et_zh_zpwd)
	private EditText et_zh_zpwd;

	@ViewInject(R.id.btn_zh_getcode)
	private Button btn_zh_getcode;

	private TimeCount time;

	private HttpUtilHelper helper;

	private LoadingDialog loadingDialog;

	/**
	 * Start as empty strings and are overwritten from the inputs on each click, so they never hold
	 * stale null values.
	 */
	private String sPhone = "", sPwd = "", sCode = "";

	private String strSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_login_pwd);
		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown keeps running while the screen is only left for a while, so the button
		// comes back when it ends; it stops with the screen.
		time.cancel();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("找回密码");
		// One 60-second countdown that ticks every second; start is called on it only after the
		// server accepts a code request.
		time = new TimeCount(60000, 1000);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_zh_getcode:
			// The phone is read at click time, so the number validated here is the one sent.
			sPhone = et_zh_phone.getText().toString().trim();
			if (Utils.isEmpty(sPhone) || !Utils.isMobile(sPhone)) {

				Utils.showToast(this, "请输入有效的手机号码");
				return;
			}

			getCode(sPhone);

			break;
		case R.id.btn_zh_commint:
			sPhone = et_zh_phone.getText().toString().trim();
			sPwd = et_zh_pwd.getText().toString().trim();
			sCode = et_zh_code.getText().toString().trim();

			// The phone is validated again on submit, because the field may have been edited after
			// the code was requested.
			if (Utils.isEmpty(sPhone) || !Utils.isMobile(sPhone)) {

				Utils.showToast(this, "请输入有效的手机号码");
				return;
			}

			if (Utils.isEmpty(sCode)) {

				Utils.showToast(this, "请输入验证码");
				return;
			}

			// The checks run in a fixed order: phone, then code, then password length (6–12 after
			// trimming), then the match. Only the first failure is shown.
			if (Utils.isEmpty(sPwd) || sPwd.length() < 6 || sPwd.length() > 12) {
				Utils.showToast(this, "密码必须是6-12位有效字符");
				return;
			}

			// Both values are trimmed, so trailing spaces in either field do not cause a mismatch.
			if (!sPwd.equals(et_zh_zpwd.getText().toString().trim())) {

				Utils.showToast(this, "密码不匹配");
				return;
			}

			// Only the MD5 of the trimmed password is sent; the plain text is never put in the
			// request.
			findPwd(sPhone, MD5Utils.MD5(sPwd), sCode);

			break;
		case R.id.ll_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode(String strPhone) {

		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "app.validcode");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("sPhone", strPhone);
			// This is the only field that differs from the trading-password screen's code request
			// besides the phone source.
			jsonObject.put("type", "4");
			strSign = jsonObject.toString();

			// The signature covers the fields put above; the key added here is not part of
			// strSign.
			jsonObject.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));

			params.setContentType("application/json");

			loadingDialog.show();
			// Tag 1 routes the reply to the code branch of each callback.
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/**
	 * 找回密码
	 */
	private void findPwd(String sPhone, String sPwd, String sCode) {

		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "business.findpwd");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("sPhone", sPhone);
			jsonObject.put("sPwd", sPwd);
			jsonObject.put("sCode", sCode);

			strSign = jsonObject.toString();

			jsonObject.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));

			params.setContentType("application/json");

			loadingDialog.show();
			// Tag 2 routes the reply to the reset branch.
			helper.doCommandHttpJson(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {

		try {
			loadingDialog.dismiss();
			JSONObject jsonObject = new JSONObject(result);
			switch (tag) {
			case 1:

				// Both branches show the server message; only success starts the countdown.
				if (jsonObject.getBoolean("success")) {

					Utils.showToast(this, jsonObject.getString("message"));
					time.start();

				} else {

					Utils.showToast(this, jsonObject.getString("message"));

				}

				break;
			case 2:
				if (jsonObject.getBoolean("success")) {

					Utils.showToast(this, jsonObject.getString("message"));

					// The screen closes after the message is shown, so the user sees the toast
					// over the previous screen.
					finish();
				} else {

					Utils.showToast(this, jsonObject.getString("message"));

				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		// Unlike the trading-password screen, the failure text here depends on which request
		// failed.
		if (tag == 1) {
			Utils.showToast(this, "获取验证码失败");

		} else if (tag == 2) {
			Utils.showToast(this, "找回密码失败");
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			btn_zh_getcode.setText("\t获取验证码\t");
			btn_zh_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_zh_getcode.setClickable(false);
			// Example: with 42300 ms left, the button reads 42 followed by the resend text,
			// because of integer division.
			btn_zh_getcode.setText("\t" + millisUntilFinished / 1000
					+ "秒后重新发送\t");
		}
	}
}
