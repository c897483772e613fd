/*
 * Plain holder of six public string fields, all null until assigned.
 */
package com.ixsario.zd.entity;

public class WxPayEntity {
	public String appid;
	public String noncestr;
	public String partnerid;
	public String prepayid;
	public String sign;
	public String timestamp;
}
