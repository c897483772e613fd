/*
 * Public fields for one withdrawal record. sDrawWay is an int despite its prefix.
 */
package com.ixsario.zd.entity;

/**
 * 提现记录实体类
 */
public class TiXianRecordEntity {

	public String IDX;
	public int sDrawWay;
	public double iDrawIntegral;//提现积分点
	public String dCreatTime;
	public int iState;

}
