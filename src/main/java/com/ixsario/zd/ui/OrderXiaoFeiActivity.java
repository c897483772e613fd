/*
 * Takes a code for one order and posts it in a signed JSON request, with the order id from the
 * launching intent's sId extra. On a reply with success true, it asks OrderListManagerActivity to
 * reload state 1, send type 0 orders, which land in that screen's dxf list, and then closes.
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
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 确认消费Activity
 * 
 */

public class OrderXiaoFeiActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback {

	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	/**
	 * sId is read once in initView; sCDKEY is read from the field on each submit.
	 */
	private String sId, sCDKEY;
	@ViewInject(R.id.et_order_qrxf_code)
	private EditText et_order_qrxf_code;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_qrxf);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
		tv_title_name.setText("确认消费");
		sId = getIntent().getStringExtra("sId");
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_qrxf_commint:
			// The text is trimmed, and input that Utils.isEmpty rejects stops before any request.
			sCDKEY = et_order_qrxf_code.getText().toString().trim();
			if (Utils.isEmpty(sCDKEY)) {
				Utils.showToast(this, "兑换码错误");
				return;
			}
			orderAction(sId, sCDKEY);
			break;
		case R.id.ll_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 订单操作
	 * 
	 * @param sId
	 * @param sCDKEY
	 */
	private void orderAction(String sId, String sCDKEY) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.order.sCDKEY");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);
			object.put("sCDKEY", sCDKEY);
			// The signature covers the fields put before it, and the body is built from that same
			// string by setSign.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			loadingDialog.show();
			// Tag 1 is the only tag this screen sends, so successCallback does not check it.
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
			// The server message is shown whether success is true or false; a reply missing
			// message or success falls to the catch.
			Utils.showToast(this, object.getString("message"));
			if (object.getBoolean("success")) {
				// Rows 10 and page 1; the reply goes to OrderListManagerActivity's successCallback
				// with tag 1, which clears the dxf list only when that fragment's page field is 1.
				OrderListManagerActivity.getOrderList(
						Utils.getUserID(OrderXiaoFeiActivity.this), 1, 0, 10,
						1);
				finish();
			}
		} catch (Exception e) {
			Utils.showToast(this, "操作失败");
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		Utils.showToast(this, "操作失败");
	}
}
