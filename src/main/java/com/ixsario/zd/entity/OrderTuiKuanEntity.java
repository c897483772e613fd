/*
 * Public fields for one refund, with its goods in a list that starts empty rather than null.
 */
package com.ixsario.zd.entity;

import java.util.ArrayList;
import java.util.List;

public class OrderTuiKuanEntity {

    public String sId;
    public String sOrderNo;
    public String sPhone;
    public String sRefundNo;
    public String dRefundReason;
    public String dRefundImg;
    public int iState;
    public double dRefundMoney;
	public List<OrderGoodEntity> goodEntities = new ArrayList<OrderGoodEntity>();

}
