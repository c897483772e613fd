/*
 * Shows a business's integral balance and lets it give integral to a member account, identified by
 * phone number. On creation it requests the balance. The submit button checks the phone and a
 * positive whole-number amount, asks for confirmation, then sends the give request. Both requests
 * are JSON bodies with method, appkey, timestamp, a 10-character noncestr and the user ID, passed
 * through Utils.buildSign and Utils.setSign. They are sent with tags 1 and 2 so successCallback
 * can tell the balance reply from the give reply; every callback path dismisses the loading
 * dialog, and a successful give closes the screen.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.AlertDialog;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GiveIntegralActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.et_give_phone)
	private EditText et_give_phone;
	@ViewInject(R.id.et_give_sendcode)
	private EditText et_give_sendcode;
	@ViewInject(R.id.tv_give_allcode)
	private TextView tv_give_allcode;
	/**
	 * Holds the JSON text of the latest request as it was before the signature key was added; each
	 * request overwrites it.
	 */
	private String strSign;
	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	private double iIntegral = 0;
	private String integralNum;
	private String memberPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giveintegral);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("赠送积分");
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
		// The balance is fetched once, after the helper and loading dialog exist, because
		// getIntegral uses both.
		getIntegral(Utils.getUserID(this));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;

		case R.id.btn_give_commint:
			// Both inputs are trimmed and kept in fields, so the confirmation listener below sends
			// exactly the values quoted in its message.
			integralNum = et_give_sendcode.getText().toString().trim();
			memberPhone = et_give_phone.getText().toString().trim();
			if (Utils.isEmpty(memberPhone)) {
				Utils.showToast(this, "请输入赠送账号");
				return;
			}

			if (Utils.isEmpty(integralNum)) {
				Utils.showToast(this, "请输入赠送积分");
				return;
			}

			// Only whole numbers get past this parse; "0" or "-5" parse but are refused here, so
			// the request only goes out for amounts of 1 or more.
			if (Long.parseLong(integralNum) <= 0) {
				Utils.showToast(this, "赠送积分必须大于0");
				return;
			}
			
			new AlertDialog(this)
			.builder()
			.setMsg("确认赠送" + memberPhone + "会员"+integralNum+"积分？")
			.setPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendIntegral(Utils.getUserID(GiveIntegralActivity.this), integralNum, memberPhone);
						}
					})
			.setNegativeButton("否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();

			
			break;
		}
	}
	
	private void sendIntegral(String loginbusinessId, String integralNum,String memberPhone) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.give.member.integral");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("integralNum", integralNum);//赠送积分数量
			object.put("memberPhone", memberPhone);//会员账户

			// The string handed to Utils.setSign is taken before "signature" is put, so the body
			// text does not carry that key.
			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");

			// The dialog is shown just before the request and closed in successCallback, in
			// errorCallback, or in the catch below if building the request throws.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	private void getIntegral(String loginbusinessId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.obtain.integral");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);

			strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");

			loadingDialog.show();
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
			JSONObject object = new JSONObject(result);
			switch (tag) {
			case 1:// 账户信息
				if (object.getBoolean("success")) {
					JSONObject dataObject = object.getJSONObject("data");
					// The balance arrives as a double and is shown through Utils.formatMoney.
					iIntegral = dataObject.getDouble("iIntegral");
					tv_give_allcode.setText(Utils.formatMoney(iIntegral));
				} else {
					Utils.showToast(this, object.getString("message"));
				}
				break;
			case 2: // 赠送
				if (object.getBoolean("success")) {
					Utils.showToast(this, "赠送成功");
					finish();
				} else {
					Utils.showToast(this, object.getString("message"));
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Malformed JSON or a missing key is only logged; the dialog was already dismissed
			// above.
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
	}
}
