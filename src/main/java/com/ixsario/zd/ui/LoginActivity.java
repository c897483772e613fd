/*
 * Shows the login form, checks that phone and password are filled in, and posts a signed
 * business.login JSON request through HttpUtilHelper with the password MD5-hashed. The helper
 * answers through successCallback or errorCallback, and both close the loading dialog. On success
 * the returned sId and the entered phone are saved to shared preferences and the screen closes.
 * Every resume first blanks the stored sId and IsPay flag, so the saved session stays empty while
 * this screen is showing.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class LoginActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.et_login_phone)
	private EditText et_login_phone;

	@ViewInject(R.id.et_login_pwd)
	private EditText et_login_pwd;

	/**
	 * 接口助手
	 */
	private HttpUtilHelper helper;
	/**
	 * loadingDialog
	 */
	private LoadingDialog loadingDialog;
	/**
	 * sign
	 */
	private String strSign;

	/**
	 * Trimmed form values from the last login tap; sPhone is read again in successCallback, so it
	 * must be set before the request goes out.
	 */
	private String sPhone, sPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("登录");

		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including coming back from the register or find-password screens,
		// so any earlier session stays cleared until a new login succeeds.
		Utils.saveSharedPreferences(this, "sId", "");
		Utils.saveBooleanSharedPreferences(this, "IsPay", false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_back:
			this.finish();
			break;
		case R.id.btn_login_commint:
			sPhone = et_login_phone.getText().toString().trim();
			sPwd = et_login_pwd.getText().toString().trim();
			if (Utils.isEmpty(sPhone) || Utils.isEmpty(sPwd)) {
				Utils.showToast(this, "请填写账户信息");
			} else {
				// Only the MD5 hash of the trimmed password is sent; empty fields stop here with a
				// toast and no request.
				login(sPhone, MD5Utils.MD5(sPwd));
			}
			break;
		case R.id.tv_login_findPwd:
			startActivity(new Intent(this, FindLoginPwdActivity.class));
			break;
		case R.id.btn_login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 * 
	 */
	private void login(String sPhone, String sPwd) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "business.login");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));

			json.put("sPhone", sPhone);
			json.put("sPwd", sPwd);

			// The string is captured before the signature field is put, so buildSign sees only the
			// request fields, and the body is built from this same snapshot by Utils.setSign.
			strSign = json.toString();
			json.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			loadingDialog.show();
			// Tag 1 is the only request this screen sends; the dialog shown just before is closed
			// by either callback.
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			loadingDialog.dismiss();
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				JSONObject data = json.getJSONObject("data");
				Utils.saveSharedPreferences(this, "sId", data.getString("sId"));
				Utils.saveSharedPreferences(this, "sPhone", sPhone);
				Utils.showToast(this, json.getString("message"));
				finish();
			} else {
				Utils.showToast(this, json.getString("message"));
			}
		} catch (Exception e) {
			Utils.showToast(this, "登录失败");
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		Utils.showToast(this, "登录失败");
	}
}
