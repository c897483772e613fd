/*
 * Turns server JSON text into Java objects using one shared Gson instance and org.json. Most
 * methods catch parse errors and return false, null, "" or a partly filled list instead of
 * throwing, so callers must check the result. getListOrders and getListTuiKuanOrders read an array
 * field by field and convert each "detail" element through the two-argument getSingleBean.
 */
package com.ixsario.zd.util;

import com.ixsario.zd.entity.OrderEntity;
import com.ixsario.zd.entity.OrderGoodEntity;
import com.ixsario.zd.entity.OrderTuiKuanEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilJSONHelper {

	private static final Gson gson = new Gson();

	/**
	 * 是否访问成功
	 * 
	 * @param result
	 * @return
	 */
	public static boolean isSuccess(String result) {
		// Because the return sits in finally, any failure yields false: bad JSON, a missing
		// "IsSucceed" key or a non-boolean value.
		boolean isSucceed = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			isSucceed = jsonObject.getBoolean("IsSucceed");

		} catch (JSONException e) {
			e.printStackTrace();
			isSucceed = false;
		} finally {
			return isSucceed;
		}
	}

	/**
	 * 將json戳解析為單個對象
	 * 
	 * @param jsonStr
	 *            json字符串
	 * @param key
	 *            對應對象名
	 * @return null 非法字符串
	 */
	public static <T> T getSingleBean(String jsonStr, String key, Class<T> cls)
			throws Exception {
		// The throws clause never fires, since the catch and the finally return absorb every
		// exception and give null.
		T rtn = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Given {"data":{"a":1}} and key "data", Gson parses {"a":1}; a missing key makes
			// optString return "", and Gson returns null for empty input.
			rtn = gson.fromJson(jsonObject.optString(key), cls);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return rtn;
		}
	}

	public static <T> T getSingleBean(String jsonStr, Class<T> cls) {
		// Unlike the keyed overload, parse errors propagate to the caller.
		return gson.fromJson(jsonStr, cls);
	}

	/**
	 * <br>
	 * 将json解析得到string
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getString(String jsonStr, String key) throws Exception {
		// Stays "" if jsonStr cannot be parsed.
		String rtn = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String json = jsonObject.optString(key);
			rtn = json != null ? new String(json.getBytes(), "UTF-8") : "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return rtn;
		}
	}

	/**
	 * 将json解析为对象数组
	 * 
	 * @param jsonStr
	 *            json字符串
	 * @param key
	 *            '{"key":[]}' 对应key值
	 * @param cls
	 *            对象名
	 * @param type
	 *            泛型
	 * @return
	 * @throws Exception
	 */
	public static <T> List<T> getList(String jsonStr, String key,
			Class<T> cls, TypeToken<?> type) throws Exception {
		List<T> rtn = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// type, for example a TypeToken of List<X>, decides the element type; the array text
			// under key is parsed, and the result is null on any error.
			rtn = gson.fromJson(jsonObject.optString(key), type.getType());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return rtn;
		}
	}

	public static <T> List<T> getList(String jsonStr, TypeToken<?> type)
			throws Exception {
		List<T> rtn = null;
		try {
			rtn = gson.fromJson(jsonStr, type.getType());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return rtn;
		}
	}

	public static String toJson(Object o) {
		// A null argument gives null rather than the text "null".
		return o == null ? null : gson.toJson(o);
	}
	
	public static List<OrderEntity> getListOrders(String strResult){
		// Created up front and always returned. On an error it holds only the orders finished
		// before it: with three orders, if the second lacks "sReceiverPhone", only the first is
		// returned.
		List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
		try {
			JSONArray array = new JSONObject(strResult).getJSONArray("order");
			for (int i = 0; i < array.length(); i++) {
				OrderEntity orderEntity = new OrderEntity();
				orderEntity.sId = array.getJSONObject(i).getString("sId");
				orderEntity.sOrderNo = array.getJSONObject(i).getString("sOrderNo");
				// getInt and getDouble throw when the key is missing or the value cannot be
				// converted, which ends the whole parse.
				orderEntity.iSendType = array.getJSONObject(i).getInt("iSendType");
				orderEntity.dOrderPrice = array.getJSONObject(i).getDouble("dOrderPrice");
				orderEntity.sReceiverPhone = array.getJSONObject(i).getString("sReceiverPhone");
				orderEntity.dCreatTime = array.getJSONObject(i).getString("dCreatTime");
				
				List<OrderGoodEntity> goodEntity = new ArrayList<OrderGoodEntity>();
				for (int j = 0; j < array.getJSONObject(i).getJSONArray("detail").length(); j++) {
					// getString(j) on an object element yields its JSON text for Gson; a malformed
					// element throws out of both loops.
					OrderGoodEntity entity = UtilJSONHelper.getSingleBean(array.getJSONObject(i).getJSONArray("detail").getString(j), OrderGoodEntity.class);
					goodEntity.add(entity);
				}
				
				orderEntity.orderGoodEntities = goodEntity;
				orderEntities.add(orderEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderEntities;
	}
	
	public static List<OrderTuiKuanEntity> getListTuiKuanOrders(String strResult){
		List<OrderTuiKuanEntity> orderEntities = new ArrayList<OrderTuiKuanEntity>();
		try {
			// Same pattern for the "refund" array: any missing field ends parsing and returns the
			// refunds collected so far.
			JSONArray array = new JSONObject(strResult).getJSONArray("refund");
			for (int i = 0; i < array.length(); i++) {
				OrderTuiKuanEntity orderEntity = new OrderTuiKuanEntity();
				orderEntity.sId = array.getJSONObject(i).getString("sId");
				orderEntity.sRefundNo = array.getJSONObject(i).getString("sRefundNo");
				orderEntity.sOrderNo = array.getJSONObject(i).getString("sOrderNo");
				orderEntity.iState = array.getJSONObject(i).getInt("iState");
				orderEntity.dRefundMoney = array.getJSONObject(i).getDouble("dRefundMoney");
				orderEntity.dRefundReason = array.getJSONObject(i).getString("dRefundReason");
				orderEntity.sPhone = array.getJSONObject(i).getString("sPhone");
				orderEntity.dRefundImg = array.getJSONObject(i).getString("dRefundImg");
				
				List<OrderGoodEntity> goodEntity = new ArrayList<OrderGoodEntity>();
				for (int j = 0; j < array.getJSONObject(i).getJSONArray("detail").length(); j++) {
					OrderGoodEntity entity = UtilJSONHelper.getSingleBean(array.getJSONObject(i).getJSONArray("detail").getString(j), OrderGoodEntity.class);
					goodEntity.add(entity);
				}
				
				// Each refund gets its own goods list, built fresh per element so refunds never
				// share a list.
				orderEntity.goodEntities = goodEntity;
				orderEntities.add(orderEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderEntities;
	}
}
