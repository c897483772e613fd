/*
 * Wraps xUtils HttpUtils for POST requests. doCommandHttpJson sends a prepared body to a fixed
 * JSON route, and newUploadImage sends a file as a form body. Both report to one
 * HttpUtilHelperCallback with the caller's tag. The held Activity is used for the network check,
 * toasts and, on a negative response code, for opening LoginActivity. serverUrl lets the zd.server
 * system property reroute both kinds of request.
 */
package com.ixsario.zd.util;

import android.app.Activity;
import android.content.Intent;

import com.ixsario.zd.ui.LoginActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONObject;

public class HttpUtilHelper {

	/**
	 * Implemented by the caller; tag echoes the value passed to the request method so one callback
	 * can serve several requests.
	 */
	public interface HttpUtilHelperCallback {

		void successCallback(int tag, String responseInfo);

		void errorCallback(int tag);
	}

	private HttpUtils httpUtils;
	private HttpUtilHelperCallback mCallback;
	private Activity context;

	public HttpUtilHelper(Activity context, HttpUtilHelperCallback mCallback) {
		this.context = context;
		this.mCallback = mCallback;
		httpUtils = new HttpUtils();
	}

	/**
	 * 服务器地址：设置了系统属性 zd.server（如 http://127.0.0.1:8080）时，用它替换地址的协议、主机和端口。
	 */
	private static String serverUrl(String url) {
		String server = System.getProperty("zd.server");
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	public void doCommandHttpJson(RequestParams params, final int tag) {
		if (!Utils.isNetworkConnected(context)) {
			Utils.showToast(context, "网络连接不可用");
			// When offline, no request is sent and the callback gets -1 instead of tag.
			mCallback.errorCallback(-1);
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST, serverUrl("http://api.example/api/jsonroute/Post"), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							exception.printStackTrace();
							mCallback.errorCallback(tag);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								Utils.logCat("responseInfo=========>" + responseInfo.result);
								JSONObject object = new JSONObject(responseInfo.result);
								// A negative code sends the user to LoginActivity and finishes the
								// caller, and neither callback runs. A missing "code" or non-JSON
								// text throws and leads to errorCallback.
								if (object.getInt("code") < 0) {
									
									Utils.showToast(context, object.getString("message"));
									context.startActivity(new Intent(context,LoginActivity.class));
									context.finish();
								} else {
									mCallback.successCallback(tag, responseInfo.result);
								}
							} catch (Exception e) {
								e.printStackTrace();
								mCallback.errorCallback(tag);
							}
						}
					});
		}
	}
	
	public void newUploadImage(final int tag,String filePath,String uploadUrl) {
		RequestParams params = new RequestParams();
		// The size limits travel as form fields beside the file.
		params.addBodyParameter("fileSingleSizeLimit", "5242880");
		params.addBodyParameter("fileSizeLimit", "5242880");
		params.addBodyParameter("Filedata", new File(filePath));
		
		// Unlike doCommandHttpJson, this has no network check and no inspection of the response
		// code; the raw text is passed on.
		httpUtils.send(HttpRequest.HttpMethod.POST, serverUrl(uploadUrl), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				mCallback.errorCallback(tag);
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// If successCallback throws, a toast shows and errorCallback then also runs
					// for the same tag.
					mCallback.successCallback(tag, responseInfo.result);
					Utils.logCat("图片上传========>"+responseInfo.result);
				} catch (Exception e) {
					Utils.showToast(context, "传图error");
					mCallback.errorCallback(tag);
					e.printStackTrace();
				}
			}
		});
	}
}
