/*
 * Holds one income or spending entry from a response: a time and an amount, both kept as unparsed
 * strings.
 */
package dao;

/**
 * 响应收支记录
 */
public class ReturnIncomeSpend {

	private String incomeTime; // 收支时间
	private String amount; // 金额

	public String getIncomeTime() {
		return incomeTime;
	}
	public void setIncomeTime(String incomeTime) {
		this.incomeTime = incomeTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
