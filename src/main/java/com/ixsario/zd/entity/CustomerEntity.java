/*
 * Two strings and a flag, all public with Java defaults.
 */
package com.ixsario.zd.entity;

public class CustomerEntity {

	public String sServiceName;
	public String sQQNum;
	public boolean isQQ;
	
}
