/*
 * Describes one message row, mapped to the table name "message" through the xUtils Table
 * annotation, and extends BaseModel. Besides title, content, date and sender it carries a type, a
 * status, a formatted date, a user id and several boolean flags. The two constructors fill
 * different subsets of these fields. The nine-argument one sets the content fields and flags. The
 * four-argument one sets only the user id, the type and both dates, leaving the rest at 0, null or
 * false.
 */
package com.daltevio.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "message")
public class MessageItem extends BaseModel {

	private int messageId;//消息id
	private String msg_title;//消息的标题
	private String content;//内容
	private String msg_date;//消息发送的时间
	private String msg_from;//发送者
	
	private int msg_type;
	
	private int msg_status;
	
	private boolean msg_select;
	
	private String formatDate;
	
	private int userId;
	
	private boolean isEmptyTitle;
	
	private boolean opened;
	
	/**
	 * These give the two values the type argument is checked against elsewhere: 0 for a title
	 * entry and 1 for a content entry. The msg_type setter still accepts any int.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_CONTENT = 1;
	
	public MessageItem(){
		
	}
	
	public MessageItem(int type , int msg_status , int msg_id , boolean msg_select , boolean opened,
			String msg_title , String msg_date , String content , String msg_from){
		
		this.msg_type = type ;
		this.msg_status = msg_status ;
		this.msg_select = msg_select ;
		this.opened = opened ;
		this.messageId = msg_id ;
		this.msg_title = msg_title ;
		this.msg_date = msg_date ;
		this.content = content ;
		this.msg_from = msg_from ;
	}
	
	/**
	 * Leaves messageId, title, content, sender, status and all flags at their defaults. The caller
	 * supplies the raw date and its formatted form separately, and the two are not checked against
	 * each other.
	 */
	public MessageItem (int userId , int type ,String date , String formatDate){
		this.userId = userId ;
		this.msg_type = type ;
		this.msg_date = date ;
		this.formatDate = formatDate ;
	}
	
	
	public int getUserId() {
		return userId;
	}


	public void setUserId(int userId) {
		this.userId = userId;
	}


	public int getMsg_type() {
		return msg_type;
	}


	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}


	public int getMsg_status() {
		return msg_status;
	}


	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}


	public int getMessageId() {
		return messageId;
	}


	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}


	public String getMsg_title() {
		return msg_title;
	}


	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}


	public String getMsg_date() {
		return msg_date;
	}


	public void setMsg_date(String msg_date) {
		this.msg_date = msg_date;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getMsg_from() {
		return msg_from;
	}


	public void setMsg_from(String msg_from) {
		this.msg_from = msg_from;
	}

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}

	public boolean isMsg_select() {
		return msg_select;
	}

	public void setMsg_select(boolean msg_select) {
		this.msg_select = msg_select;
	}

	public boolean isEmptyTitle() {
		return isEmptyTitle;
	}

	public void setIsEmptyTitle(boolean isEmptyTitle) {
		this.isEmptyTitle = isEmptyTitle;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}
	
	
	
}
