/*
 * Public fields for one activity row; isSelect starts false and is a local selection flag.
 */
package com.ixsario.zd.entity;

public class ActivityEntity {

	public int iActivityWay;
	public String sGoodsADImg;
	public String sId;
	public String sGoodsName;
	public String dActivityStartTime;
	public String dActivityEndTime;
	public int iActivityState;
	public String IDX;
	public boolean isSelect = false;
}
