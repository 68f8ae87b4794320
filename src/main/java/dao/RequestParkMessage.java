/*
 * Carries seven text values given once through the constructor. It has no getters, setters, equals
 * or hashCode.
 */
package dao;

/**
 *  用于接收激活车位激活信息
 *
 */
public class RequestParkMessage {
	String mobile;  // 用户移动电话
	String carNo; // 车牌号
	String floor; // 楼层
	String plNumber;  // 车位编号
	String name; // 用户姓名
	String idNo;
	String rqCode; // 物业区域编号
	
	@Override
	public String toString() {
		return "RequestParkMessage [mobile=" + mobile + ", carNo=" + carNo + ", floor=" + floor + ", plNumber="
				+ plNumber + ", name=" + name + ", idNo=" + idNo + ", rqCode=" + rqCode + "]";
	}
	/**
	 * The fields are package-private, so only code in package dao can read them directly after
	 * construction.
	 */
	public RequestParkMessage(String mobile, String carNo, String floor, String plNumber, String name, String idNo,
			String rqCode) {
		super();
		this.mobile = mobile;
		this.carNo = carNo;
		this.floor = floor;
		this.plNumber = plNumber;
		this.name = name;
		this.idNo = idNo;
		this.rqCode = rqCode;
	}

	
}
