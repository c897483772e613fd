/*
 * Holds a pair of strings, id and text, with no behavior.
 */
package com.ixsario.zd.entity;

public class AreaEntity {
	public String id;
	public String text;

}
