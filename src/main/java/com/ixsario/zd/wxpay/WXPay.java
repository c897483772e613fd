/*
 * Fills a WeChat PayReq from a WxPayEntity and sends it through the shared MyApplication.api, and
 * checks whether the installed client's API level allows payment; MyApplication.api must be
 * initialised before either method runs.
 */
package com.ixsario.zd.wxpay;

import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.WxPayEntity;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXPay {
    /**
     * 调用微信支付方法
     */
    public void  myWxPay(WxPayEntity payEntity)
    {
        PayReq request = new PayReq();
        request.appId = payEntity.appid;
        request.partnerId = payEntity.partnerid;
        request.prepayId= payEntity.prepayid;
        request.nonceStr= payEntity.noncestr;
        request.timeStamp= payEntity.timestamp;
        // The package value is a fixed constant and is not taken from the entity.
        request.packageValue = "Sign=WXPay";
        request.sign= payEntity.sign;
        request.extData= "app data";
        // Nothing about the payment outcome is returned to the caller.
        MyApplication.api.sendReq(request);
    }

    /**
     * 判断微信客户端支持的API版本是否支持支付
     * @return true:支持，false：不支持
     */
    public boolean isWxPay ()
    {
        // The client's API level is compared as a plain int.
        int wxSdkVersion = MyApplication.api.getWXAppSupportAPI();
        // 0x22000001: lowest WeChat API level that supports payment
        return  wxSdkVersion >= 570425345;
    }
}
