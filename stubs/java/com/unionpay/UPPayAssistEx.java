/*
 * Stand-in for UnionPay's payment plug-in (com.unionpay), a billing SDK; the plug-in is not here.
 * startPay answers at once through the caller's onActivityResult with "pay_result", which is
 * "fail" for a serial number that is empty or not all digits, else "cancel" unless a test sets payResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	/** What a payment with a valid serial number answers with: "success", "fail" or "cancel"; only a test sets it. */
	public static String payResult = "cancel";

	public static final int REQUEST_CODE = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent data = new Intent();
		data.putExtra("pay_result", orderInfo == null || !orderInfo.matches("[0-9]+") ? "fail" : payResult);
		try {
			Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onResult.setAccessible(true);
			onResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always 0, as if the plug-in were installed; the real call answers with another code when
		// the plug-in is missing.
		return 0;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
