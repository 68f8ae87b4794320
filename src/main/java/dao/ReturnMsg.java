/*
 * Holds one message from a response as strings with getters and setters. The read flag is kept as
 * the text "0" or "1", not as a boolean, so callers compare strings.
 */
package dao;

/**
 * 响应消息
 */
public class ReturnMsg {

	private String messagId; // 消息编号
	private String content; // 消息内容
	private String sendTime; // 发送时间
	private String status; // 0 未读，1 已读

	public String getMessagId() {
		return messagId;
	}
	public void setMessagId(String messagId) {
		this.messagId = messagId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
