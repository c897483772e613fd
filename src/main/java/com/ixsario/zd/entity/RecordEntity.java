/*
 * Public fields for one points record. Nothing here sets them.
 */
package com.ixsario.zd.entity;

/**
 * 积分记录实体类
 */
public class RecordEntity {

	public String IDX;
	public String dCreateTime;
    public String sSourceText;
    public int iSource;
    public double dOptionIntegral;

}
