/*
 * Posts a business reply to one comment, whose ID arrives as the "sId" intent extra. The reply
 * button trims the text, requires 1 to 100 characters and sends a signed business.comment.reply
 * request with tag 1. The server message is shown for any parsed reply. On success the screen sets
 * CommentListActivity.isRefresh and closes; network or parse failures show a fixed failure toast
 * and leave the screen open.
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

public class HuiFuActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback{
    //评论回复
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.et_hf_conment)
	private EditText et_hf_conment;
	private String sId;
	private String sContent = "";
	private String strSign;
	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huifu);
		MyApplication.addActivity(this);
		initView();
	}

	
	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("回复");
		sId = getIntent().getStringExtra("sId");
		Utils.logCat("选中商品的id=============>"+sId);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
			
		case R.id.tv_fu_comment://回复
			sContent = et_hf_conment.getText().toString().trim();
			if(Utils.isEmpty(sContent)) {
				Utils.showToast(this, "请输入回复内容");
				return;
			}
			// length() counts UTF-16 units after trimming, so 100 Chinese characters pass and 101
			// are refused.
			if(sContent.length() > 100) {
				Utils.showToast(this, "评论内容过长");
				return;
			}
			commentReply(Utils.getUserID(this),sId, sContent);
			break;
		}
	}
	
	private void commentReply(String loginbusinessId, String sId, String sContent) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.comment.reply");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("sId", sId);
			object.put("sContent", sContent);

			// As in the other screens, the signed string is captured before the signature key is
			// added.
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
			Utils.showToast(this, object.getString("message"));
			 if(object.getBoolean("success")){
				 // The static CommentListActivity.isRefresh flag is how this screen signals the
				 // comment list, and it is set only on success.
				 CommentListActivity.isRefresh = true;
				 finish();
			 }
		} catch (Exception e) {
			// A reply that is not valid JSON, or that lacks message or success, ends up here; the
			// dialog was dismissed first.
			Utils.showToast(this, "回复失败");
		}
	}


	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		Utils.showToast(this, "回复失败");
	}
}
