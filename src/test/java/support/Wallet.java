package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.time.LocalDate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Sets up money, cards and rentals on the stand-in with the app's own requests, and the WeChat app on the phone. */
public final class Wallet {
	public static final String PAY_PWD = "123456";
	/** A rental of two hours tomorrow, as the home screen passes it to PayOnline. */
	public static final String START = LocalDate.now().plusDays(1) + " 09:00:00";
	public static final String END = LocalDate.now().plusDays(1) + " 11:00:00";

	private Wallet() {
	}

	/** Tops the wallet up by UnionPay (1014) and reports it paid (1050). */
	public static void topUp(String phone, String amount) throws Exception {
		JSONObject order = AppTest.api("1014", "{\"mobile\":\"" + phone + "\",\"cardNo\":\"\",\"amount\":\"" + amount
				+ "\",\"payType\":\"1\"}").getJSONObject("object");
		AppTest.api("1050", "{\"mobile\":\"" + phone + "\",\"orderNo\":\"" + order.getString("orderNo")
				+ "\",\"backCode\":1,\"orderType\":\"1\"}");
	}

	/** Sets the pay password (1041), with the phone as safety phone. */
	public static void payPassword(String phone) throws Exception {
		AppTest.api("1041", "{\"safeMobile\":\"" + phone + "\",\"mobile\":\"" + phone + "\",\"payPwd\":\"" + PAY_PWD + "\"}");
	}

	/** Adds a bank card (1012). */
	public static void addCard(String phone, String cardNo) throws Exception {
		AppTest.api("1012", "{\"mobile\":\"" + phone + "\",\"bankMobile\":\"" + phone + "\",\"cardNo\":\"" + cardNo
				+ "\",\"bank\":\"3\",\"type\":\"0\",\"name\":\"张三\"}");
	}

	/** The wallet balance (1011). */
	public static String overage(String phone) throws Exception {
		return AppTest.api("1011", "{\"mobile\":\"" + phone + "\"}").getJSONObject("object").getString("overage");
	}

	/** Pays the rental from the wallet (1008, as IncomeSpending sends it); the reply. */
	public static JSONObject payRental(String phone, String releaseNo, String amount) throws Exception {
		return AppTest.api("1008", "{\"mobile\":\"" + phone + "\",\"releaseNo\":\"" + releaseNo + "\",\"orderType\":\"0\","
				+ "\"rentalStart\":\"" + START + "\",\"rentalEnd\":\"" + END + "\",\"amount\":\"" + amount
				+ "\",\"carNo\":\"京A12345\",\"payType\":\"3\",\"orderNo\":\"\",\"tradeNo\":\"\",\"deviceType\":\"3\"}");
	}

	/** Puts the WeChat app on the phone, as the pay screens look for it. */
	public static void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
	}
}
