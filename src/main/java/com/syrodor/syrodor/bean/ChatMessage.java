/*
 * A single chat message. fromId decides which side ChatAdapter draws it on. When msgType is
 * "image", msg holds the picture's URL instead of text. The header and footer flags from BaseBean
 * turn an entry into the load-more or loading row.
 */
package com.syrodor.syrodor.bean;

/**
 * One chat message, from the history or the socket.
 */
public class ChatMessage extends BaseBean {

	private String fromId;
	private String toId;
	private String msg;
	private String msgType;
	private long time;

	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getToId() {
		return toId;
	}
	public void setToId(String toId) {
		this.toId = toId;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
