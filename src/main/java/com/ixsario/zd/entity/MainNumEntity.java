/*
 * Four public int counters, all zero until assigned.
 */
package com.ixsario.zd.entity;

public class MainNumEntity {
	
	public int comment;
	public int order;
	public int refund;
	public int msg;
}
