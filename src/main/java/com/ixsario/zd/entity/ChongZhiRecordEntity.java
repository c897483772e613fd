package com.ixsario.zd.entity;

/**
 * 充值记录实体类
 */
public class ChongZhiRecordEntity {
	public String sOrderNo;// 订单编号
	public double iIntegray;//充值积分点
	public String dCreateTime;// 日期
	public String IDX;

	/**
	 * Named like the CanUseIntegral and FreezeIntegral keys of the balance response.
	 */
	public double CanUseIntegral;// 当前可用积分点
	public double FreezeIntegral;// 当前冻结积分点

}
