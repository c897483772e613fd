/*
 * Fetches the registration agreement text from the server and shows it as HTML in a WebView.
 * initView injects the views, makes the WebView background transparent, builds the helper and
 * loading dialog, and starts the request. successCallback loads the returned content or shows the
 * server's message. Failures go through errorCallback, which closes the dialog and shows a toast.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.graphics.Color;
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

/**
 * 卖家注册协议
 */
public class AgreementActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

    private HttpUtilHelper helper;
    private LoadingDialog loadingDialog;

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;//标题

    @ViewInject(R.id.wv_agreement)
    private WebView wv_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        MyApplication.addActivity(this);
        initView();
    }

    // 初始化组件
    private void initView() {
        ViewUtils.inject(this);
        tv_title_name.setText("商家注册许可协议");
        wv_agreement.setBackgroundResource(R.color.body_by);
        // The fully transparent color is set after the resource, so this last call decides the
        // WebView's own background.
        wv_agreement.setBackgroundColor(Color.argb(0, 0, 0, 0));
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);
        getAgreement();
    }

    public void onClick(View view) {
        // Every tap routed here closes the screen, whichever view was tapped.
        finish(); // 退出
    }

    /**
     * 获取卖家注册许可协议
     */
    private void getAgreement() {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "business.agreement");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            // The signature is computed over the request before the signature key is added. The
            // body sent is built from that same text by Utils.setSign.
            String strSign = object.toString();
            object.put("signature", Utils.buildSign(strSign));
            params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
            params.setContentType("application/json");
            loadingDialog.show();
            // The callbacks here do not read the tag of 1, so any value would route the same way.
            helper.doCommandHttpJson(params, 1);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void successCallback(int tag, String dataInfo) {
        try {
            // Dismissed first so the dialog closes even when parsing below throws. A parse error
            // is then reported like a network failure.
            loadingDialog.dismiss();
            JSONObject object = new JSONObject(dataInfo);
            if (object.getBoolean("success")) {
                // sContent is passed through Utils.getNewContent and loaded as HTML with UTF-8 and
                // no base URL.
                wv_agreement.loadDataWithBaseURL(null, Utils.getNewContent(object.getJSONObject("data").getString("sContent")), "text/html", "UTF-8", null);
            } else {
                // When success is false, the server's message is shown and the WebView is left
                // empty.
                Utils.showToast(AgreementActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            errorCallback(tag);
        }
    }

    @Override
    public void errorCallback(int tag) {
        // A network or parse failure both hides the dialog and tells the user.
        loadingDialog.dismiss();
        Utils.showToast(AgreementActivity.this, "获取注册许可协议失败");
    }
}
