/*
 * Stand-in for the Alipay SDK (com.alipay.sdk), a billing SDK; Alipay itself is not here.
 * pay() checks that the order text is signed, then answers "resultStatus={6001}" (cancelled)
 * unless a test sets resultStatus ("9000" paid, "4000" failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The status every payment answers with; only a test sets it. */
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once and ignores showLoading, where Alipay's SDK blocks while its payment pages
	 * show.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String status = orderInfo != null && orderInfo.contains("&sign=") ? resultStatus : "4000";
		return "resultStatus={" + status + "};memo={};result={" + (orderInfo == null ? "" : orderInfo) + "}";
	}
}
