/*
 * Handles the payment result for a recharge. onCreate binds the annotated views and passes the
 * launching intent to the shared API object, whose results arrive in onResp. On success, it posts
 * a signed JSON request keyed by the user id and the static order id on ChongZhiActivity, then
 * fills four fields from the reply. A cancel or failure shows a toast and closes the screen. The
 * HTTP helper and loading dialog serve the request and both reply callbacks.
 */
package com.ixsario.zd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.ui.ChongZhiActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.MyIntegralActivity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/***
 * 微信支付成功界面
 * 
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,
		HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.tv_wxpay_ordernum)
	private TextView tv_wxpay_ordernum;

	@ViewInject(R.id.tv_wxpay_money)
	private TextView tv_wxpay_money;

	@ViewInject(R.id.tv_wxpay_code)
	private TextView tv_wxpay_code;

	@ViewInject(R.id.tv_wxpay_nowncode)
	private TextView tv_wxpay_nowncode;

	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		MyApplication.api.handleIntent(getIntent(), this);
		tv_title_name.setText("充值成功");

		// onResp has the same guard, so whichever runs first creates the helper and dialog and the
		// other keeps them.
		if (helper == null) {
			helper = new HttpUtilHelper(WXPayEntryActivity.this, this);
			loadingDialog = new LoadingDialog(WXPayEntryActivity.this);
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// The home and record buttons open new screens without finishing this one; only the title
		// back control finishes it.
		switch (view.getId()) {
		case R.id.btn_wxpay_backhome:
			startActivity(new Intent(WXPayEntryActivity.this, MainActivity.class));
			break;

		case R.id.btn_wxpay_czjl:
			startActivity(new Intent(WXPayEntryActivity.this, MyIntegralActivity.class));
			break;
		case R.id.ll_title_back:
			finish();
			break;
		}

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		try {
			// 5: 微信支付结果
			if (resp.getType() == 5) {
				// Only a successful payment keeps the screen open to show the fetched result;
				// every other code shows a toast and finishes.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Utils.showToast(WXPayEntryActivity.this, "支付成功");
					if (helper == null) {
						helper = new HttpUtilHelper(WXPayEntryActivity.this,
								this);
						loadingDialog = new LoadingDialog(
								WXPayEntryActivity.this);
					}
					getPrepaidResult(Utils.getUserID(WXPayEntryActivity.this),
							ChongZhiActivity.sId);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					Utils.showToast(WXPayEntryActivity.this, "取消支付");
					finish();
					break;
				case -1:
					Utils.showToast(WXPayEntryActivity.this, "支付失败");
					finish();
					break;
				default:
					Utils.showToast(WXPayEntryActivity.this, "支付失败");
					finish();
					break;
				}
			}
		} catch (Exception e) {
			// Any exception while reading the response closes the screen without a message.
			finish();
		}

	}

	/***
	 * 充值结果
	 * 
	 * @param loginbusinessId
	 * @param sId
	 */
	private void getPrepaidResult(final String loginbusinessId,
			final String sId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.prepaid.result");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);
			object.put("loginbusinessId", loginbusinessId);
			// The text is captured before the signature is added, so the signature covers the
			// other six fields and not itself, and the request body is built from this text by
			// Utils.setSign.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			// The dialog is shown before the request; successCallback and errorCallback each
			// dismiss it, and the catch below dismisses it if building the request fails.
			loadingDialog.show();
			helper.doCommandHttpJson(params, -1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			loadingDialog.dismiss();
			// The reply must hold a boolean success and, when that is true, a data object with
			// sOrderNo and the numbers dPrice, Integral and dCurrentIntegral; any missing key
			// throws.
			JSONObject object = new JSONObject(result);
			// When success is false the four fields keep their layout text and no message is
			// shown; a parse failure is reported like a network failure.
			if (object.getBoolean("success")) {
				tv_wxpay_ordernum.setText(object.getJSONObject("data")
						.getString("sOrderNo"));// 订单号
				tv_wxpay_money.setText(Utils.formatMoney(object.getJSONObject(
						"data").getDouble("dPrice"))); // 支付金额
				tv_wxpay_code.setText(Utils.formatMoney(object.getJSONObject(
						"data").getDouble("Integral"))); // 赠送积分
				tv_wxpay_nowncode.setText(Utils.formatMoney(object
						.getJSONObject("data").getDouble("dCurrentIntegral"))); // 当前积分
			}
		} catch (Exception e) {
			errorCallback(tag);
		}
	}

	@Override
	public void errorCallback(int tag) {
		// This runs both from the helper and from the catch in successCallback, and it shows the
		// same toast whatever the tag.
		loadingDialog.dismiss();
		Utils.showToast(WXPayEntryActivity.this, "获取数据失败");
	}
}
