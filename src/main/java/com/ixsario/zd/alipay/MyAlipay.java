package com.ixsario.zd.alipay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.ixsario.zd.util.Utils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：用服务端给的私钥给订单签名，在子线程调起支付，结果在界面提示。
 */
public class MyAlipay {
	private Activity activity;

	public MyAlipay(Activity activity) {
		this.activity = activity;
	}

	public void pay(String private_key, String data) throws Exception {
		final String payInfo = data + "&sign=\"" + URLEncoder.encode(sign(data, private_key), "UTF-8")
				+ "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(payInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showToast(activity, message(result));
					}
				});
			}
		}).start();
	}

	/** RSA(SHA1) signature of the order text with a base64 PKCS#8 private key. */
	private static String sign(String content, String privateKey) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/** 9000 paid, 8000 being confirmed, 6001 cancelled, anything else failed. */
	private static String message(String result) {
		if (result.contains("resultStatus={9000}")) {
			return "支付成功";
		} else if (result.contains("resultStatus={8000}")) {
			return "支付结果确认中";
		} else if (result.contains("resultStatus={6001}")) {
			return "支付取消";
		}
		return "支付失败";
	}
}
