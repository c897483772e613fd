/*
 * Lets the logged-in business set its payment password. The save button checks the two entries,
 * hashes the first with MD5Utils.MD5, and sends a signed JSON request through HttpUtilHelper with
 * tag 2. The helper answers through successCallback or errorCallback, and both dismiss the loading
 * dialog that was shown before sending. On success the "IsPay" preference is set to true and the
 * screen closes; SettingActivity reads that flag in onRestart to swap its rows.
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

public class SetPwdActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
    @ViewInject(R.id.tv_title_name) private TextView tv_title_name;
    @ViewInject(R.id.et_setPwd) private EditText et_setPwd;
    @ViewInject(R.id.et_setNewPwd) private EditText et_setNewPwd;
    private HttpUtilHelper helper;
    private LoadingDialog loadingDialog;
    /**
     * Holds the plain text of the first field only. The hash that is sent is computed when
     * setPayPwd is called and is not stored.
     */
    private String newPwd;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        MyApplication.addActivity(this);
        initView();
    }
    private void initView(){
        // Must run after setContentView so the @ViewInject fields are bound before tv_title_name
        // is used on the next line.
        ViewUtils.inject(this);
        tv_title_name.setText("设置交易密码");
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);
    }
    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.btn_setpwd_save:
                newPwd = et_setPwd.getText().toString();
                // Checks run in order: both fields non-empty, then the first is 6 to 12 characters
                // long, then the two are equal. The first check that fails picks the toast. For
                // example, "12345" in both fields fails the length check, so no request is sent.
                if (!Utils.isEmpty(newPwd) && !Utils.isEmpty(et_setNewPwd.getText().toString())){
                    if (newPwd.length() >=6 && newPwd.length() <= 12) {
                        if (et_setNewPwd.getText().toString().equals(newPwd)) {
                            // Only the MD5 string leaves the device; the plain password is not
                            // sent.
                            setPayPwd(Utils.getUserID(this), MD5Utils.MD5(newPwd));
                        } else {
                            Utils.showToast(this, "新密码不匹配");
                        }
                    } else {
                        Utils.showToast(this, "密码必须是6-12位有效字符");
                    }
                } else {
                    Utils.showToast(this, "请完善密码信息");
                }
                break;
        }
    }
    /**
     * The parameter newPwd hides the field of the same name; here it is already the hashed value.
     */
    private void setPayPwd(String loginbusinessId, String newPwd){
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject json = new JSONObject();
            json.put("method", "business.pay.pwd.edit");
            json.put("appkey", "YOUR_APP_KEY");
            json.put("timestamp", Utils.getTimestamp());
            json.put("noncestr", Utils.getRandomString(10));
            json.put("loginbusinessId", loginbusinessId);
            json.put("newPwd", newPwd);
            json.put("Type", 1);
            // The signature is built over this serialization, which is taken before the
            // "signature" key is added.
            String value = json.toString();
            json.put("signature", Utils.buildSign(value));
            params.setBodyEntity(new StringEntity(Utils.setSign(value), "UTF-8"));
            params.setContentType("application/json");
            // Shown just before the request so either callback can dismiss it. If building the
            // request throws, the catch dismisses it instead.
            loadingDialog.show();
            helper.doCommandHttpJson(params, 2);
        } catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }
    /**
     * Dismisses first so the dialog closes even if parsing fails. A reply that is not JSON or
     * lacks "success" or "message" lands in the catch and shows the generic failure toast.
     */
    @Override public void successCallback(int tag, String result) {
        try {
            loadingDialog.dismiss();
            JSONObject json = new JSONObject(result);
            if (json.getBoolean("success")) {
                Utils.showToast(this, json.getString("message"));
                // Records locally that a payment password now exists, so SettingActivity shows the
                // change and recover rows when it restarts.
                Utils.saveBooleanSharedPreferences(this, "IsPay", true);
                finish();
            } else {
                Utils.showToast(this, json.getString("message"));
            }
        } catch (Exception e){
            Utils.showToast(this, "交易密码设置失败");
        }
    }
    @Override public void errorCallback(int tag) {
        loadingDialog.dismiss();
        Utils.showToast(this, "交易密码设置失败");
    }
}
