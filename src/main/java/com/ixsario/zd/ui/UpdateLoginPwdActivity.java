/*
 * Form screen that changes either the login password or the payment password, chosen by the
 * "title" intent extra. Only the exact text "修改登录密码" selects the login path; any other title,
 * including a missing one, selects the payment path. Input is checked, both passwords are
 * MD5-hashed, and a signed JSON request is sent with tag 1 for login or tag 2 for payment. The
 * callbacks use that tag to decide what to store and whether to close the screen.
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
import com.ixsario.zd.util.MD5Utils;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 修改登录密码和支付密码
 * 
 */
public class UpdateLoginPwdActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback
{
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.et_upLoginPwd)
	private EditText et_upLoginPwd;
	@ViewInject(R.id.et_upLoginNewPwd)
	private EditText et_upLoginNewPwd;
	@ViewInject(R.id.et_upLoginAgPwd)
	private EditText et_upLoginAgPwd;

	private LoadingDialog loadingDialog;
	private HttpUtilHelper helper;
	/**
	 * Holds the "title" extra; it both sets the header text and chooses which request is sent.
	 */
	private String strTitle = "";
	private String newPwd;
	private String oldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_login_pwd);
		MyApplication.addActivity(UpdateLoginPwdActivity.this);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		ViewUtils.inject(this);
		strTitle = getIntent().getStringExtra("title");
		tv_title_name.setText(strTitle);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_update:// 提交按钮
			oldPwd = et_upLoginPwd.getText().toString().trim();
			newPwd = et_upLoginNewPwd.getText().toString().trim();
			// All three fields must be filled before the length check runs; the confirmation field
			// is checked as typed here but compared trimmed below.
			if (Utils.isEmpty(oldPwd) || Utils.isEmpty(newPwd)|| Utils.isEmpty(et_upLoginAgPwd.getText().toString()))
			{
				Utils.showToast(this, "请完善修改信息");
				return;
			} else if (newPwd.length() < 6 || newPwd.length() > 12)
			{
				Utils.showToast(this, "密码必须是6-12位有效字符");
				return;
			}
			if(!et_upLoginAgPwd.getText().toString().trim().equals(newPwd)){
				Utils.showToast(this, "新密码不匹配");
				return;
			}
			if (!Utils.isEmpty(strTitle)
					&& strTitle.equals("修改登录密码"))
			{
				// The request receives MD5 results, never the typed passwords.
				updateLoginPwd(Utils.getUserID(this),MD5Utils.MD5(oldPwd), MD5Utils.MD5(newPwd));
			} else
			{
				updatePayPwd(Utils.getUserID(this),MD5Utils.MD5(oldPwd), MD5Utils.MD5(newPwd));
			}
			break;

		case R.id.ll_title_back:// 返回按钮
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改登录密码
	 * 
	 * @param oldPwd
	 * @param newPwd
	 */
	private void updateLoginPwd(String loginbusinessId, String oldPwd,String newPwd)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.pwd.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("oldPwd", oldPwd);
			object.put("newPwd", newPwd);
			// Signature text is taken before "signature" is added, and the body is built from that
			// text through Utils.setSign.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			loadingDialog.show();
			// Tag 1 makes successCallback store the returned sId.
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e)
		{
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 修改支付密码
	 * 
	 * @param oldPwd
	 * @param newPwd
	 */
	private void updatePayPwd(String loginbusinessId, String oldPwd,
			String newPwd)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");

			JSONObject object = new JSONObject();
			object.put("method", "business.pay.pwd.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("oldPwd", oldPwd);
			object.put("newPwd", newPwd);
			// "Type" is added before the signature text is taken, so it is part of the signed
			// content.
			object.put("Type", 2);
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));

			StringEntity entity = new StringEntity(Utils.setSign(strSign),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
			loadingDialog.show();
			// Tag 2 makes successCallback only show the message and close.
			helper.doCommandHttpJson(params, 2);

		} catch (Exception e)
		{
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	// 网络请求成功回调方法
	@Override
	public void successCallback(int tag, String result)
	{
		try
		{
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			switch (tag)
			{
			case 1://修改登录密码
				if (object.getBoolean("success"))
				{
					Utils.showToast(this, object.getString("message"));
					// A successful login-password change returns a new sId under "data", saved
					// under the "sId" key. If it is missing, getString throws, the catch shows the
					// failure toast and the screen stays open.
					JSONObject objectsId = object.getJSONObject("data");
					Utils.saveSharedPreferences(UpdateLoginPwdActivity.this, "sId", objectsId.getString("sId"));
					finish();
				} else {
					Utils.showToast(this, object.getString("message"));
				}
				break;
				
			case 2://修改支付密码
				if (object.getBoolean("success"))
				{
					Utils.showToast(this, object.getString("message"));
					finish();
				} else {
					Utils.showToast(this, object.getString("message"));
				}
				break;

			default:
				break;
			}

		} catch (Exception e)
		{
			Utils.showToast(this, "修改密码失败");
		}
	}

	// 网络请求失败回调方法
	@Override
	public void errorCallback(int tag)
	{
		loadingDialog.dismiss();
		// Only the two password tags produce a toast; the dialog is dismissed for any tag.
		if(tag == 1 || tag == 2){
			Utils.showToast(this, "修改密码失败");
		}
		
	}
}
