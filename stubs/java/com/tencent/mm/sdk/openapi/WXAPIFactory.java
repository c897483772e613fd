/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing SDK; WeChat itself is not here.
 * sendReq answers as WeChat does, by starting <package>.wxapi.WXPayEntryActivity with the
 * result, which handleIntent hands to onResp. It answers unpaid (cancelled) unless a test
 * sets payResult.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** The errCode every payment answers with; only a test sets it. */
	public static int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true, without checking the app id or reaching WeChat.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR, payResult);
				context.startActivity(intent);
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				// A fixed value whether or not WeChat is installed, where the real API reads it
				// from the installed WeChat app.
				return 0x22000001;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_ERR, -1)));
				return true;
			}
		};
	}
}
