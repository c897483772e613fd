/*
 * Resets the trading password through two signed JSON requests that go through one HttpUtilHelper.
 * The request sent from getCode uses tag 1 and the one from findPayPwd uses tag 2, and
 * successCallback switches on that tag. A successful code request starts a 60-second TimeCount,
 * which keeps the code button unclickable and shows the seconds left. A successful reset closes
 * the screen. Both requests show the loading dialog, and every callback path dismisses it.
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
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 找回交易密码
 * 
 */
public class FindJYPwdActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.et_jy_newpwd)
	private EditText et_jy_newpwd;

	@ViewInject(R.id.et_jy_qpwd)
	private EditText et_jy_qpwd;

	@ViewInject(R.id.et_jy_code)
	private EditText et_jy_code;

	@ViewInject(R.id.btn_jy_getcode)
	private Button btn_jy_getcode;

	private LoadingDialog loadingDialog;

	private HttpUtilHelper helper;

	/**
	 * Countdown that locks the code button after the server accepts a code request.
	 */
	private TimeCount time;

	/**
	 * Trimmed values read on submit; findPayPwd receives them as arguments.
	 */
	private String newPwd, code;

	/**
	 * Shared by both requests and overwritten on each call, so it always holds the text signed for
	 * the latest request.
	 */
	private String strSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_jypwd);
		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown with the screen; while the screen is only left for a while it keeps
		// running, so the button comes back when it ends.
		time.cancel();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("找回交易密码");
		// 60000 ms total with a 1000 ms tick gives a 60-second lockout with about one update per
		// second.
		time = new TimeCount(60000, 1000);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_jy_getcode:
			// The phone number comes from the saved value under "sPhone" and is not checked here
			// before it is sent.
			getCode(Utils.getSharedPreferences(this, "sPhone"));
			break;
		case R.id.btn_jy_commint:
			newPwd = et_jy_newpwd.getText().toString().trim();
			code = et_jy_code.getText().toString().trim();
			// The confirmation's emptiness is checked untrimmed, so spaces alone pass this check
			// and then fail the match below once trimmed.
			if (Utils.isEmpty(code) || Utils.isEmpty(newPwd)
					|| Utils.isEmpty(et_jy_qpwd.getText().toString())) {

				Utils.showToast(this, "请完善密码信息");
				return;
			}

			// The length is measured after trimming, so " abc12 " counts as 5 characters and is
			// rejected.
			if (newPwd.length() < 6 || newPwd.length() > 12) {
				Utils.showToast(this, "密码必须是6-12位有效字符");
				return;
			}

			// The confirmation is trimmed like the new password before they are compared.
			if (!et_jy_qpwd.getText().toString().trim().equals(newPwd)) {
				Utils.showToast(this, "新密码不匹配");
				return;
			}

			// The reset is sent for the stored user ID together with the new password and the
			// code.
			findPayPwd(Utils.getUserID(this), newPwd, code);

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
			jsonObject.put("type", "5");
			strSign = jsonObject.toString();

			// As in the other requests, the signature is computed from the text captured just
			// before this key is added.
			jsonObject.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));

			params.setContentType("application/json");

			loadingDialog.show();
			// Tag 1 tells successCallback and errorCallback that this reply belongs to the code
			// request.
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/**
	 * 找回交易密码
	 */
	private void findPayPwd(String loginbusinessId, String newPwd, String code) {

		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "business.pay.pwd.find");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginbusinessId", loginbusinessId);
			jsonObject.put("newPwd", newPwd);
			jsonObject.put("code", code);

			strSign = jsonObject.toString();

			jsonObject.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));

			params.setContentType("application/json");

			loadingDialog.show();
			// Tag 2 marks the reset request.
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

			// The server message is shown in both cases, whatever the success flag is.
			switch (tag) {
			case 1:
				Utils.showToast(this, jsonObject.getString("message"));
				if (jsonObject.getBoolean("success")) {

					// The countdown starts only when the server accepts the code request, so a
					// rejected request leaves the button usable.
					time.start();
				}

				break;
			case 2:
				Utils.showToast(this, jsonObject.getString("message"));
				if (jsonObject.getBoolean("success")) {
					// The screen closes only after a successful reset; on failure it stays open so
					// the user can correct the input.
					finish();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Reached when the reply is not valid JSON or lacks the success or message keys.
			Utils.showToast(this, "操作失败");
		}

	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		// errorCallback ignores the tag, so both requests show the same failure text.
		Utils.showToast(this, "操作失败");
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			btn_jy_getcode.setText("\t获取验证码\t");
			btn_jy_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_jy_getcode.setClickable(false);
			// Integer division rounds down, so 59600 ms left shows as 59 seconds. Each tick also
			// keeps the button unclickable.
			btn_jy_getcode.setText("\t" + millisUntilFinished / 1000
					+ "秒后重新发送\t");
		}
	}
}
