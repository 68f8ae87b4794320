/*
 * Holds the values of a pay-order request. The constructor sets all eleven fields once, and there
 * are no accessors. The values can therefore only be read by code that works on the fields
 * directly, such as a field-based serializer.
 */
package dao;

/**
 * 请求支付订单
 */
public class RequestPay {

	private String mobile;       // 用户手机号码
	private String releaseNo;    // 发布编号
	private String orderType;    // 订单类型
	private String rentalStart;  // 租用开始时间
	private String rentalEnd;    // 租用结束时间
	private String amount;       // 金额
	private String carNo;        // 车牌号
	private String payType;      // 支付方式 0 支付宝，1 银联，2 微信，3 余额
	private String orderNo;      // 订单号
	private String tradeNo;      // 第三方支付流水号
	private String deviceType;   // 设备类型

	/**
	 * Arguments come in the same order as the fields are declared. Every value is a string,
	 * including the amount and the time bounds, so nothing is formatted or checked here.
	 */
	public RequestPay(String mobile, String releaseNo, String orderType, String rentalStart,
			String rentalEnd, String amount, String carNo, String payType, String orderNo,
			String tradeNo, String deviceType) {
		super();
		this.mobile = mobile;
		this.releaseNo = releaseNo;
		this.orderType = orderType;
		this.rentalStart = rentalStart;
		this.rentalEnd = rentalEnd;
		this.amount = amount;
		this.carNo = carNo;
		this.payType = payType;
		this.orderNo = orderNo;
		this.tradeNo = tradeNo;
		this.deviceType = deviceType;
	}
}
