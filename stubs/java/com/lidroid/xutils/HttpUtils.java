/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves:
 * sends a request on a worker thread and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Not part of xUtils; counts requests whose callback is still to run, so a test can wait for
	 * them.
	 */
	private static final AtomicInteger PENDING = new AtomicInteger();

	/** Requests sent whose callback has not run yet. */
	public static int pending() {
		return PENDING.get();
	}

	/**
	 * Returns nothing and never calls onStart, onLoading or onCancelled, where xUtils returns an
	 * HttpHandler through which the request can be cancelled and its progress reported.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		PENDING.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<String> info = request(method, url, params);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							PENDING.decrementAndGet();
							if (info.statusCode >= 300) {
								callBack.onFailure(new HttpException("HTTP " + info.statusCode, null), info.result);
							} else {
								callBack.onSuccess(info);
							}
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							PENDING.decrementAndGet();
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static ResponseInfo<String> request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method.name());
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		HttpEntity entity = params == null ? null : params.getEntity();
		if (entity != null) {
			connection.setDoOutput(true);
			if (params.getContentType() != null) {
				connection.setRequestProperty("Content-Type", params.getContentType());
			}
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		connection.disconnect();
		return new ResponseInfo<String>(status, body.toString("UTF-8"));
	}
}
