/*
 * Public fields for one goods line in an order. It has three price doubles and both an int iNum
 * and a String sGoodsNum.
 */
package com.ixsario.zd.entity;

public class OrderGoodEntity {

    public String sGoodsName;
    public String sGoodsImg;
    public String sGoodsNum;
    public String sOrderID;
    public String sStandardName1;
    public String sStandardValue1;
    public String sStandardName2;
    public String sStandardValue2;
    public String sStandardName3;
    public String sStandardValue3;
    public int iActivityWay;
    public double dPrice1;
    public double dPrice2;	
    public double dPrice;
    public int iNum;
}
