/*
 * Shows one message in a WebView. The msgId extra from the launching Intent drives a signed
 * business.message.get.detail request, and the returned sContent, after passing through
 * Utils.getNewContent, is loaded as UTF-8 HTML. A missing msgId shows a toast and sends nothing,
 * and any failure, including a reply that cannot be parsed, ends with errorCallback's toast.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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

public class MessagActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.wv_msg)
	private WebView wv_msg;

	private String msgId;

	/**
	 * 接口助手
	 */
	private HttpUtilHelper helper;
	/**
	 * loadingDialog
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);

		tv_title_name.setText("消息详情");

		msgId = getIntent().getStringExtra("msgId");

		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);

		// With an empty or absent extra no request is sent, the dialog is never shown and the
		// WebView stays blank.
		if (Utils.isEmpty(msgId)) {
			Utils.showToast(this, "获取消息失败");
		} else {
			getMessageDetail(Utils.getUserID(this), msgId);
		}
	}

	/**
	 * Any view routed to this handler closes the screen, whatever its ID.
	 */
	public void onClick(View view) {
		this.finish();
	}

	/**
	 * 
	 * 获取消息
	 */
	private void getMessageDetail(String sid, String msgId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "business.message.get.detail");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));

			json.put("msgId", msgId);
			json.put("loginbusinessId", sid);

			String strSign = json.toString();
			json.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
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
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				JSONObject data = json.getJSONObject("data");
				// A null base URL means relative links inside the loaded HTML have no server
				// address to resolve against.
				wv_msg.loadDataWithBaseURL(null, Utils.getNewContent(data.getString("sContent")), "text/html",
						"UTF-8", null);
			} else {
				Utils.showToast(this, json.getString("message"));
			}

		} catch (Exception e) {
			// Parse errors reuse errorCallback, which dismisses the dialog again and shows the
			// same failure toast as a network error.
			errorCallback(tag);
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		Utils.showToast(this, "获取消息失败");
	}
}
