/*
 * Public fields for one order: prices and amounts as doubles, times and receiver details as
 * strings, plus a list of goods. The field names use mixed prefixes: iPayType is a String and
 * dPresentIntegral is a String.
 */
package com.ixsario.zd.entity;

import java.util.ArrayList;
import java.util.List;

public class OrderEntity {

	public String sBookRemark;
	public int iSendType;
	public String dBookTime;
	public double dOrderIntegral;
	public double dOrderPrice;
	public String dPresentIntegral;
	public String sOrderNo;
	public String sId;
	public int iOrderState;
	public String dDeliveryTime;
	public double dGoodsTotalPrice;
	public double dDiscountCouponsPrice;
	public double dPreferentialActivitiesPrice;
	public double dTotalFreightPrice;
	public String sReceiverName;
	public String iPayType;
	public String sReceiverAddress;
	public String sReceiverPhone;
	public String sReceiverTime;
	public String dCreatTime;
	/**
	 * Starts as an empty list, so callers can add goods without a null check.
	 */
	public List<OrderGoodEntity> orderGoodEntities = new ArrayList<OrderGoodEntity>();
}
