/*
 * Bundles twenty text values into one object built in a single constructor call. It defines only
 * toString, and has no getters, setters, equals or hashCode. Equality is therefore object
 * identity, and only code in package dao can read the package-private fields directly.
 */
package dao;

/**
 * 向控制通知出租有车位承租信息
 */
public class RequestRent {

	String mobile;             // 用户手机号码
	String rqCode;             // 物业区域编号
	String plCode;             // 对应的车位编号
	String plNumber;           // 用户当前自定义的编号
	String rentalType;         // 出租类型
	String unitPrice;          // 单价
	String shortestRent;       // 最少租期
	String rentalStart;        // 出租开始时间
	String rentalEnd;          // 出租结束时间
	String parkingLotType;     // 车位类型
	String length;             // 长 
	String width;              // 宽
	String height;             // 高
	String models;             // 车型
	String remark;             // 备注
	String releaseNo;          // 首页接口返回的对应mobile
	String floor;              // 车位所在楼层
	String loopType;           // 循环类型
	String loopValue;          // 循环间隔
	String releaseCnt;         // 循环次数
	
	
	/**
	 * The parameters follow the field order exactly. Because every parameter is a String, passing
	 * two arguments in swapped order still compiles and silently stores each value in the wrong
	 * field, so callers must match this order. Values are stored as given, with no trimming, null
	 * check or numeric parsing.
	 */
	public RequestRent(String mobile, String rqCode, String plCode, String plNumber,
					String rentalType, String unitPrice, String shortestRent, String rentalStart, String rentalEnd, String parkingLotType, String length, String width, String height, String models, String remark, String releaseNo,
					String floor, String loopType, String loopValue, String releaseCnt) {
		super();
		this.mobile = mobile;
		this.rqCode = rqCode;
		this.plCode = plCode;
		this.plNumber = plNumber;
		this.rentalType = rentalType;
		this.unitPrice = unitPrice;
		this.shortestRent = shortestRent;
		this.rentalStart = rentalStart;
		this.rentalEnd = rentalEnd;
		this.parkingLotType = parkingLotType;
		this.length = length;
		this.width = width;
		this.height = height;
		this.models = models;
		this.remark = remark;
		this.releaseNo = releaseNo;
		this.floor = floor;
		this.loopType = loopType;
		this.loopValue = loopValue;
		this.releaseCnt = releaseCnt;
	}
	
	
	
	/**
	 * Lists all twenty fields in declaration order. A null field prints as the text "null", so the
	 * output shows which values were never supplied.
	 */
	@Override
	public String toString() {
		return "RequestRent [mobile=" + mobile + ", rqCode=" + rqCode + ", plCode=" + plCode + ", plNumber=" + plNumber
				+ ", rentalType=" + rentalType + ", unitPrice=" + unitPrice + ", shortestRent=" + shortestRent
				+ ", rentalStart=" + rentalStart + ", rentalEnd=" + rentalEnd + ", parkingLotType=" + parkingLotType
				+ ", length=" + length + ", width=" + width + ", height=" + height + ", models=" + models + ", remark="
				+ remark + ", releaseNo=" + releaseNo + ", floor=" + floor + ", loopType=" + loopType + ", loopValue="
				+ loopValue + ", releaseCnt=" + releaseCnt + "]";
	}
	
	
}
