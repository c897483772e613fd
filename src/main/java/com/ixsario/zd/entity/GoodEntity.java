/*
 * Public fields for one goods row. AllGoodListFrament toggles isSelect on row taps and reads it
 * when collecting IDs.
 */
package com.ixsario.zd.entity;

public class GoodEntity {

	public String sGoodsADImg;
	public String sId;
	public String sGoodsName;
	public int iShelvesState;
	public int iActivityWay;
	public String IDX;
	public boolean isSelect = false;
}
