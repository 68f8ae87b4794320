/*
 * Finds a card's issuer label by checking the card digits against a fixed table of six-digit
 * prefixes. The first matching prefix wins.
 */
package util;

/**
 * 由卡号前6位（发卡行识别码）查发卡行和卡种
 */
public class BankInfo {

	private static final String[][] BINS = {
			{ "436742", "中国建设银行·借记卡" },
			{ "621700", "中国建设银行·借记卡" },
			{ "436728", "中国建设银行·信用卡" },
			{ "456351", "中国银行·借记卡" },
			{ "621661", "中国银行·借记卡" },
			{ "518378", "中国银行·信用卡" },
			{ "622848", "中国农业银行·借记卡" },
			{ "622845", "中国农业银行·借记卡" },
			{ "622836", "中国农业银行·信用卡" },
			{ "622202", "中国工商银行·借记卡" },
			{ "621226", "中国工商银行·借记卡" },
			{ "427020", "中国工商银行·信用卡" } };

	/** 不认识的卡号返回"" */
	public static String getNameOfBank(char[] bin, int offset) {
		// The number runs from offset to the end of the array. An offset equal to the array length
		// gives an empty string and therefore "", while a larger offset throws.
		String number = String.valueOf(bin, offset, bin.length - offset);
		for (String[] b : BINS) {
			if (number.startsWith(b[0])) {
				return b[1];
			}
		}
		return "";
	}
}
