/*
 * Lets a merchant top up an account: typing an amount fills in a bonus-points figure at 25 points
 * per unit, the user picks UnionPay, WeChat or Alipay, and submitting posts a signed JSON order to
 * the server. The server reply, handled in successCallback, carries the data that the chosen
 * payment SDK needs, and the matching branch launches it. UnionPay's outcome comes back through
 * onActivityResult as a pay_result extra. iPrepaidWay is shared between the click handler and the
 * callback, so a reply is routed by whichever method is selected when it arrives.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.alipay.MyAlipay;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.WxPayEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.wxpay.WXPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unionpay.UPPayAssistEx;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 充值界面
 *
 */
public class ChongZhiActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback{

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    /**
     * Shown when a request starts and dismissed in every callback path and on a request-building
     * exception.
     */
    private LoadingDialog loadingDialog;
    /**
     * Delivers replies to this activity through successCallback and errorCallback.
     */
    private HttpUtilHelper helper;
    @ViewInject(R.id.iv_cz_yl)
    private ImageView iv_cz_yl;
    @ViewInject(R.id.iv_cz_wx)
    private ImageView iv_cz_wx;
    @ViewInject(R.id.iv_cz_zfb)
    private ImageView iv_cz_zfb;
    @ViewInject(R.id.et_cz_code)
    private TextView et_cz_code;
    @ViewInject(R.id.et_cz_money)
    private EditText et_cz_money;

    //支付方式：0支付宝，1微信，2银联
    private int iPrepaidWay = 2;
    //充值金额
    private String dPrice;
    //返现积分
    private String iIntegray;
    private MyAlipay myAlipay;
    private WXPay wxPay;
    /**
     * Rebuilt for each WeChat reply from the server's data before being handed to wxPay.
     */
    private WxPayEntity wxPayEntity;
    //支付宝、微信下单后服务端返回的记录ID
    public static String sId = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        MyApplication.addActivity(this);
        initView();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The static record ID outlives the instance, so it is reset here; otherwise a later
        // recharge screen would start out holding the previous order's ID.
        sId = "";
    }



    private void initView() {
        // Must run first: every @ViewInject field is null until injection, and the lines below use
        // them.
        ViewUtils.inject(this);
        tv_title_name.setText("充值");
        //设置充值方式默认为银联
        iv_cz_yl.setSelected(true);
        iv_cz_wx.setSelected(false);
        iv_cz_zfb.setSelected(false);
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);

        editTextChangedListener();

        wxPay = new WXPay();

        myAlipay = new MyAlipay(this);

    }

    /**
     * 会自动返回金额对应的赠送积分
     */
    private void editTextChangedListener() {
        // Every text change recomputes the bonus. For input 4 the bonus shown is formatMoney(100).
        // An empty field, or one whose value parses to zero such as 0.00, shows 0.
        et_cz_money.addTextChangedListener(new TextWatcher() {

            @Override public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                try {
                    if (s.length()>0){
                        if (Float.parseFloat(s.toString())==0){
                            et_cz_code.setText("0");
                        }else {
                            // iIntegray is set here too, but the submit handler re-reads it from
                            // the displayed text before sending.
                            iIntegray = Float.parseFloat(s.toString()) * 25 + "";
                            et_cz_code.setText(Utils.formatMoney(Float.parseFloat(s.toString()) * 25));
                        }
                    }else {
                        et_cz_code.setText("0");
                    }
                } catch (Exception e) {
                    // Text that is not a number, such as a lone ".", throws here; the exception is
                    // swallowed and the previous bonus stays on screen.
                    e.printStackTrace();
                }

            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The three payment rows are mutually exclusive: each selects only its own icon and sets
     * iPrepaidWay to 2, 1 or 0.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.rl_cz_yl:
                iv_cz_yl.setSelected(true);
                iv_cz_wx.setSelected(false);
                iv_cz_zfb.setSelected(false);
                iPrepaidWay = 2;
                break;
            case R.id.rl_cz_wx:
                iv_cz_yl.setSelected(false);
                iv_cz_wx.setSelected(true);
                iv_cz_zfb.setSelected(false);
                iPrepaidWay = 1;
                break;
            case R.id.rl_cz_zfb:
                iv_cz_yl.setSelected(false);
                iv_cz_wx.setSelected(false);
                iv_cz_zfb.setSelected(true);
                iPrepaidWay = 0;
                break;
            case R.id.btn_cz_commint:
                // Submission is gated on the bonus text rather than the amount: an empty or zero
                // amount leaves the bonus at "0", so it is rejected before any request is made.
                dPrice = et_cz_money.getText().toString();
                iIntegray = et_cz_code.getText().toString();
                if (Utils.isEmpty(iIntegray) || iIntegray.equals("0")){
                    Utils.showToast(this, "只能输入大于0的正整数");
                    return;
                }
                recharge(Utils.getUserID(this), dPrice, iPrepaidWay);
                break;
        }
    }

    //充值
    private void recharge(String loginbusinessId, String dPrice, int iPrepaidWay){
        try {
            RequestParams params = new RequestParams("UTF-8");
            // Holds the amount, the bonus and the payment method code; the server uses the method
            // to choose what goes into its reply.
            JSONObject record = new JSONObject();
            record.put("dPrice", dPrice);
            record.put("iIntegray", iIntegray);
            record.put("iPrepaidWay", iPrepaidWay);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "business.prepaid.record.edit");
            jsonObject.put("appkey", "YOUR_APP_KEY");
            jsonObject.put("timestamp", Utils.getTimestamp());
            jsonObject.put("noncestr", Utils.getRandomString(10));
            jsonObject.put("loginbusinessId", loginbusinessId);
            jsonObject.put("record", record);
            // The string is captured before signature is added, so buildSign sees only the request
            // fields; the body is built by setSign from this same string, not from jsonObject.
            String strSign = jsonObject.toString();
            jsonObject.put("signature", Utils.buildSign(strSign));

            params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));

            params.setContentType("application/json");
            loadingDialog.show();
            // Tag -1 is passed, but successCallback branches on iPrepaidWay rather than on the
            // tag.
            helper.doCommandHttpJson(params, -1);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }


    /**
     * The reply's data object carries the payment payload under "data", plus an "sId" for Alipay
     * and WeChat; a missing key throws and ends in the failure toast.
     */
    @Override public void successCallback(int tag, String result) {
        try {
            loadingDialog.dismiss();
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("success")) {
                switch (iPrepaidWay) {
                    case 0:
                        // Alipay receives data.private_key and data.data; sId is stored only after
                        // pay returns.
                        myAlipay.pay(object.getJSONObject("data").getString("private_key"), object.getJSONObject("data").getString("data"));
                        sId = object.getJSONObject("data").getString("sId");
                        break;
                    case 1:
                        // For WeChat, data.data is itself a JSON string that is parsed again; its
                        // nonceStr key maps onto the entity's noncestr field.
                        String data = object.getJSONObject("data").getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        wxPayEntity = new WxPayEntity();
                        wxPayEntity.sign = dataObject.getString("sign");
                        wxPayEntity.noncestr = dataObject.getString("nonceStr");
                        wxPayEntity.partnerid = dataObject.getString("partnerid");
                        wxPayEntity.prepayid = dataObject.getString("prepayid");
                        wxPayEntity.timestamp = dataObject.getString("timestamp");
                        wxPayEntity.appid = dataObject.getString("appid");
                        sId = object.getJSONObject("data").getString("sId");

                        wxPay.myWxPay(wxPayEntity);

                        break;
                    case 2:

                        String serverMode = "01";

                        // data.data is passed as the order to the UnionPay plugin, with serverMode
                        // as the last argument; a return of -1 leads to the plugin install prompt
                        // below.
                        int ret = UPPayAssistEx.startPay(this, null, null, object.getJSONObject("data").getString("data"), serverMode);
                        //未安装银联支付插件时提示安装
                        if (ret == -1) {
                            UPPayAssistEx.installUPPayPlugin(this);
                        }

                        break;
                }

            } else {
                // On success=false the server's own message is shown and no payment SDK is
                // started.
                Utils.showToast(this, object.getString("message"));
            }
        }catch (Exception e){
            e.printStackTrace();
            Utils.showToast(ChongZhiActivity.this, "充值失败");
        }
    }

    /**
     * Any transport failure leaves no order started, so only the dialog and a failure toast are
     * handled.
     */
    @Override public void errorCallback(int tag) {
        loadingDialog.dismiss();
        Utils.showToast(ChongZhiActivity.this, "充值失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the launched screen finishes without a result intent, for example on
        // back press; nothing is shown then.
        if (data == null) {
            return;
        }
        String msg = "";
        // Matching is case-insensitive; a value other than the three below leaves msg empty.
        String result = data.getExtras().getString("pay_result");
        if (result.equalsIgnoreCase("success")) {

            msg = "支付成功！";
        } else if (result.equalsIgnoreCase("fail")) {

            msg = "支付失败！";
        } else if (result.equalsIgnoreCase("cancel")) {

            msg = "支付取消";
        }

        Utils.showToast(this, msg);


    }

}
