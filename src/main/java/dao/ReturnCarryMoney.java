/*
 * Holds one withdrawal record from a response as plain strings, each with a getter and setter.
 * Nothing is parsed or checked, so the amount, the time and the status stay in whatever text form
 * the server sends.
 */
package dao;

/**
 * 响应提现记录
 */
public class ReturnCarryMoney {

	private String id; // 记录编号
	private String cardNo; // 银行卡号
	private String withdrawCashTime; // 提现时间
	private String amount; // 金额
	private String status; // 状态

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getWithdrawCashTime() {
		return withdrawCashTime;
	}
	public void setWithdrawCashTime(String withdrawCashTime) {
		this.withdrawCashTime = withdrawCashTime;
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
}
