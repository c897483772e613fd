/*
 * Security settings screen with rows to set, change or recover the payment password, plus a row to
 * change the login password. When it opens, it asks the server (business.ispaypwd, tag 1) whether
 * the business has a payment password. successCallback caches the answer in the "IsPay" preference
 * and hides the rows that don't apply. onRestart runs when a child screen such as SetPwdActivity
 * returns; it re-reads the cached flag and sets all three payment rows from it. Clicks open the
 * matching screens; both "change" rows open UpdateLoginPwdActivity and differ only by the "title"
 * extra.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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

public class SettingActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
    @ViewInject(R.id.tv_title_name) private TextView tv_title_name;
    @ViewInject(R.id.rl_set_setpwd) private RelativeLayout rl_set_setpwd;
    @ViewInject(R.id.rl_set_updjpwd) private RelativeLayout rl_set_updjpwd;
    @ViewInject(R.id.rl_set_findjpwd) private RelativeLayout rl_set_findjpwd;
    private Intent intent;
    private HttpUtilHelper helper;
    private LoadingDialog loadingDialog;
    /**
     * Mirrors the "IsPay" preference; it stays false until the first read.
     */
    private boolean IsPay = false;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MyApplication.addActivity(this);
        initView();
    }
    /**
     * Runs only when the activity comes back to the front, not on first creation. Example:
     * SetPwdActivity saves true and finishes, so this reads true, hides the set row and shows the
     * change and recover rows.
     */
    @Override protected void onRestart() {
        super.onRestart();
        IsPay = Utils.getBooleanSharedPreferences(this, "IsPay");
        if (IsPay) {
            rl_set_setpwd.setVisibility(View.GONE);
            rl_set_updjpwd.setVisibility(View.VISIBLE);
            rl_set_findjpwd.setVisibility(View.VISIBLE);
        } else {
            rl_set_setpwd.setVisibility(View.VISIBLE);
            rl_set_updjpwd.setVisibility(View.GONE);
            rl_set_findjpwd.setVisibility(View.GONE);
        }
    }
    private void initView(){
        ViewUtils.inject(this);
        tv_title_name.setText("安全设置");
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);
        // Loaded before the server check, so IsPay holds the cached value even if the request
        // fails.
        IsPay = Utils.getBooleanSharedPreferences(this, "IsPay");
        // Sent while the screen is being built, so the loading dialog shows as soon as the screen
        // opens.
        businessIsPayPwd(Utils.getUserID(this));
    }
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.rl_set_setpwd: //设置交易密码
                startActivity(new Intent(this, SetPwdActivity.class));
                break;
            case R.id.rl_set_upLoginPwd: //修改登录密码
                // The intent field is reused by both change rows. UpdateLoginPwdActivity receives
                // only a different "title" extra.
                intent = new Intent(this, UpdateLoginPwdActivity.class);
                intent.putExtra("title", "修改登录密码");
                startActivity(intent);
                break;
            case R.id.rl_set_updjpwd: //修改交易密码
                intent = new Intent(this, UpdateLoginPwdActivity.class);
                intent.putExtra("title", "修改交易密码");
                startActivity(intent);
                break;
            case R.id.rl_set_findjpwd: //找回交易密码
                startActivity(new Intent(this,FindJYPwdActivity.class));
                break;
        }
    }
    /**
     * Uses the same signed-JSON pattern as the other screens, with tag 1.
     */
    private void businessIsPayPwd(String loginbusinessId){
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject json = new JSONObject();
            json.put("method", "business.ispaypwd");
            json.put("appkey", "YOUR_APP_KEY");
            json.put("timestamp", Utils.getTimestamp());
            json.put("noncestr", Utils.getRandomString(10));
            json.put("loginbusinessId", loginbusinessId);
            String value = json.toString();
            json.put("signature", Utils.buildSign(value));
            params.setBodyEntity(new StringEntity(Utils.setSign(value), "UTF-8"));
            params.setContentType("application/json");
            loadingDialog.show();
            helper.doCommandHttpJson(params, 1);
        } catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }
    /**
     * Only hides rows. True hides the set row; false hides the change and recover rows. A false
     * "success", a parse error or a missing key leaves the rows as they are and shows no message.
     * The dialog is dismissed first, so it always closes.
     */
    @Override public void successCallback(int tag, String result) {
        try {
            loadingDialog.dismiss();
            JSONObject json = new JSONObject(result);
            if (json.getBoolean("success")){
                IsPay = json.getJSONObject("data").getBoolean("bIsPayPwd");
                // Saved so that onRestart and SetPwdActivity's later update work from the same
                // preference.
                Utils.saveBooleanSharedPreferences(this, "IsPay", IsPay);
                if (json.getJSONObject("data").getBoolean("bIsPayPwd")) {
                    rl_set_setpwd.setVisibility(View.GONE);
                } else {
                    rl_set_updjpwd.setVisibility(View.GONE);
                    rl_set_findjpwd.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * On network failure, the cached flag and current row visibility stay as they are, and no
     * toast is shown.
     */
    @Override public void errorCallback(int tag) {
        loadingDialog.dismiss();
    }
}
