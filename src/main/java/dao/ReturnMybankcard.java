/*
 * Holds a single bank card number from a response, kept as a string.
 */
package dao;

/**
 * 响应我的银行卡
 */
public class ReturnMybankcard {

	private String cardNo; // 银行卡号

	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
