package com.ixsario.zd.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixsario.zd.BuildConfig;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 工具类：提示、登录信息、请求签名、格式化和校验。
 */
public class Utils {

	private static final String PREFERENCES = "zd";
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** 时间选择框、活动时间和服务端共用的格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static void showToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void logCat(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i("zd", msg);
		}
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0 || text.equals("null");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void saveSharedPreferences(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static String getSharedPreferences(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void saveBooleanSharedPreferences(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanSharedPreferences(Context context, String key) {
		return preferences(context).getBoolean(key, false);
	}

	/** 登录后保存的商家 ID，未登录为空 */
	public static String getUserID(Context context) {
		return getSharedPreferences(context, "sId");
	}

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getRandomString(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return builder.toString();
	}

	/** 请求签名：签名前请求 JSON 文本的 MD5 */
	public static String buildSign(String json) {
		return MD5Utils.MD5(json);
	}

	/** 发送的请求体：签名前的 JSON 末尾加上 "signature" */
	public static String setSign(String json) {
		String body = json.trim();
		return body.substring(0, body.length() - 1) + (body.equals("{}") ? "" : ",") + "\"signature\":\""
				+ buildSign(json) + "\"}";
	}

	public static String formatMoney(double money) {
		return new DecimalFormat("0.00").format(money);
	}

	/** 中国大陆手机号：1 开头的 11 位数字 */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 上传的图片地址用逗号连起来 */
	public static String getListResult(List<String> list) {
		StringBuilder builder = new StringBuilder();
		for (String item : list) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(item);
		}
		return builder.toString();
	}

	public static String replaceImgUrl(String url) {
		return url == null ? "" : url.trim().replace("\\", "/");
	}

	/** 服务端的 HTML 片段放进适配手机宽度的页面，图片不超出屏幕 */
	public static String getNewContent(String content) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<style>img{max-width:100%;height:auto}</style></head><body>" + content + "</body></html>";
	}

	/** 手机号中间四位打码：138****1234 */
	public static String cutOutPhone(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** 开始时间晚于结束时间或无法解析时返回 true（不可提交） */
	public static boolean compareDate(String start, String end) {
		if (start == null || end == null) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		try {
			return format.parse(start).getTime() > format.parse(end).getTime();
		} catch (ParseException e) {
			return true;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openQQ(Context context, String qq) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
	}

	public static void callPhone(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
