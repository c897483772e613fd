/*
 * Public fields for one message, including a read flag.
 */
package com.ixsario.zd.entity;

public class MessageEntity {

	public String sTitle;
	public String sContent;
	public boolean bIsRead;
	public String dCreatTime;
	public String msgId;
	public String IDX;
}
