/*
 * Holds one recharge record from a response as plain strings, each with a simple getter and
 * setter. The pay-type code and its display name are stored side by side, and nothing here keeps
 * the two consistent. The record has both an id and an order number, and no value is parsed or
 * checked.
 */
package dao;

/**
 * 响应充值记录
 */
public class ReturnInOutMoney {

	private String id; // 记录编号
	private String rechargeTime; // 充值时间
	private String payTypeName; // 支付方式名称
	private String amount; // 金额
	private String status; // 状态
	private String orderNo; // 订单号
	private String payType; // 支付方式

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRechargeTime() {
		return rechargeTime;
	}
	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}
	public String getPayTypeName() {
		return payTypeName;
	}
	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
}
