/*
 * Public fields for one comment, with the goods and up to three name/value specification pairs.
 * imgList and isSelect have defaults; every other field stays at the Java default until assigned.
 */
package com.ixsario.zd.entity;

import java.util.ArrayList;

public class CommentEntity {

	public String sCommentImg;
	public String sId;
	public String sContent;
	public float iScore;
	public double sGoodsPrice;
	public int iActivityWay;
	public String sPhone;
	public String dCreatTime;
	public String IDX;
	public String sStandardName1;
	public String sStandardValue1;
	public String sStandardName2;
	public String sStandardValue2;
	public String sStandardName3;
	public String sStandardValue3;
	public String sGoodsName;
	public String sGoodsImg;
	/**
	 * Created empty with the object, so imgList is never null unless it is reassigned.
	 */
	public ArrayList<String> imgList = new ArrayList<String>();
	
	public boolean isSelect = false;
}
