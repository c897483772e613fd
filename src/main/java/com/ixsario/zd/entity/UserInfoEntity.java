/*
 * Public string fields for a store's profile. The counts and totals are also held as String, not
 * as numbers.
 */
package com.ixsario.zd.entity;

public class UserInfoEntity {

	public String sName;
	public String sStoreLogo;
	public String sStoreName;
	public String TotalGoodsNum;
	public String CustomersNum;
	public String CompleteOrderNum;
	public String CompleteOrderPrice;
	public String avgScore;
	public String sAddress;
	public String sMainProducts;
	public String sServicePhone;
}
