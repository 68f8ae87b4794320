/*
 * Holds one rental choice for a parking space as sixteen text fields: the space, the rental
 * window, the amount, an order number, coordinates and availability. Objects are filled through
 * the positional constructor or setters. hashCode and equals use all sixteen fields, so two
 * objects are equal only when every field matches as text, and equal objects always share a hash.
 * The fields stay mutable, so an object whose field changes after it is stored in a hash-based
 * collection hashes to a different slot and may not be found again.
 */
package dao;

/**
 * 选择此租的车位.
 */
public class RentalRelease {
	private String rqName;
	private String plNumber;
	private String rentalStart;
	private String rentalEnd;
	private String plCode;
	private String releaseNo;
	/**
	 * amount, unitPrice, longitude and latitude are kept as strings, so equality compares their
	 * text: "116.3" and "116.30" differ, and no arithmetic is done on them here.
	 */
	private String amount;
	private String rentalType;
	private String surplusTime;
	private String address;
	private String orderNo;
	private String longitude;
	private String latitude;
	private String rqCode;
	private String unitPrice;
	private String rentalAble;
	public String getRqName() {
		return rqName;
	}
	public void setRqName(String rqName) {
		this.rqName = rqName;
	}
	public String getPlNumber() {
		return plNumber;
	}
	public void setPlNumber(String plNumber) {
		this.plNumber = plNumber;
	}
	public String getRentalStart() {
		return rentalStart;
	}
	public void setRentalStart(String rentalStart) {
		this.rentalStart = rentalStart;
	}
	public String getRentalEnd() {
		return rentalEnd;
	}
	public void setRentalEnd(String rentalEnd) {
		this.rentalEnd = rentalEnd;
	}
	public String getPlCode() {
		return plCode;
	}
	public void setPlCode(String plCode) {
		this.plCode = plCode;
	}
	public String getReleaseNo() {
		return releaseNo;
	}
	public void setReleaseNo(String releaseNo) {
		this.releaseNo = releaseNo;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRentalType() {
		return rentalType;
	}
	public void setRentalType(String rentalType) {
		this.rentalType = rentalType;
	}
	public String getSurplusTime() {
		return surplusTime;
	}
	public void setSurplusTime(String surplusTime) {
		this.surplusTime = surplusTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getRqCode() {
		return rqCode;
	}
	public void setRqCode(String rqCode) {
		this.rqCode = rqCode;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getRentalAble() {
		return rentalAble;
	}
	public void setRentalAble(String rentalAble) {
		this.rentalAble = rentalAble;
	}
	@Override
	public int hashCode() {
		// Uses the same scheme as Releasedata: start at 1, then for each field in alphabetical
		// order multiply by 31 and add its hash, with null adding 0 and int overflow wrapping. For
		// example, if only address is set, to "a" (hash 97), the first step gives 128, and fifteen
		// more multiplications by 31 follow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((amount == null) ? 0 : amount.hashCode());
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((orderNo == null) ? 0 : orderNo.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((releaseNo == null) ? 0 : releaseNo.hashCode());
		result = prime * result + ((rentalAble == null) ? 0 : rentalAble.hashCode());
		result = prime * result + ((rentalEnd == null) ? 0 : rentalEnd.hashCode());
		result = prime * result + ((rentalStart == null) ? 0 : rentalStart.hashCode());
		result = prime * result + ((rentalType == null) ? 0 : rentalType.hashCode());
		result = prime * result + ((rqCode == null) ? 0 : rqCode.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		result = prime * result + ((surplusTime == null) ? 0 : surplusTime.hashCode());
		result = prime * result + ((unitPrice == null) ? 0 : unitPrice.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means a subclass never equals a RentalRelease,
		// even with the same field values, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		RentalRelease other = (RentalRelease) obj;
		// Fields are compared in the same order hashCode combines them; a null matches only
		// another null, and the first difference returns false.
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (amount == null) {
			if (other.amount != null)
				return false;
		} else if (!amount.equals(other.amount))
			return false;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		if (orderNo == null) {
			if (other.orderNo != null)
				return false;
		} else if (!orderNo.equals(other.orderNo))
			return false;
		if (plCode == null) {
			if (other.plCode != null)
				return false;
		} else if (!plCode.equals(other.plCode))
			return false;
		if (plNumber == null) {
			if (other.plNumber != null)
				return false;
		} else if (!plNumber.equals(other.plNumber))
			return false;
		if (releaseNo == null) {
			if (other.releaseNo != null)
				return false;
		} else if (!releaseNo.equals(other.releaseNo))
			return false;
		if (rentalAble == null) {
			if (other.rentalAble != null)
				return false;
		} else if (!rentalAble.equals(other.rentalAble))
			return false;
		if (rentalEnd == null) {
			if (other.rentalEnd != null)
				return false;
		} else if (!rentalEnd.equals(other.rentalEnd))
			return false;
		if (rentalStart == null) {
			if (other.rentalStart != null)
				return false;
		} else if (!rentalStart.equals(other.rentalStart))
			return false;
		if (rentalType == null) {
			if (other.rentalType != null)
				return false;
		} else if (!rentalType.equals(other.rentalType))
			return false;
		if (rqCode == null) {
			if (other.rqCode != null)
				return false;
		} else if (!rqCode.equals(other.rqCode))
			return false;
		if (rqName == null) {
			if (other.rqName != null)
				return false;
		} else if (!rqName.equals(other.rqName))
			return false;
		if (surplusTime == null) {
			if (other.surplusTime != null)
				return false;
		} else if (!surplusTime.equals(other.surplusTime))
			return false;
		if (unitPrice == null) {
			if (other.unitPrice != null)
				return false;
		} else if (!unitPrice.equals(other.unitPrice))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Prints every field in declaration order; unset fields show as null.
		return "RentalRelease [rqName=" + rqName + ", plNumber=" + plNumber + ", rentalStart=" + rentalStart
				+ ", rentalEnd=" + rentalEnd + ", plCode=" + plCode + ", releaseNo=" + releaseNo + ", amount=" + amount
				+ ", rentalType=" + rentalType + ", surplusTime=" + surplusTime + ", address=" + address + ", orderNo="
				+ orderNo + ", longitude=" + longitude + ", latitude=" + latitude + ", rqCode=" + rqCode
				+ ", unitPrice=" + unitPrice + ", rentalAble=" + rentalAble + "]";
	}
	/**
	 * Sixteen String parameters are assigned by position with no checks, so two swapped arguments
	 * still compile and land in the wrong fields, and nulls are stored as given.
	 */
	public RentalRelease(String rqName, String plNumber, String rentalStart, String rentalEnd, String plCode,
			String releaseNo, String amount, String rentalType, String surplusTime, String address, String orderNo,
			String longitude, String latitude, String rqCode, String unitPrice, String rentalAble) {
		super();
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.rentalStart = rentalStart;
		this.rentalEnd = rentalEnd;
		this.plCode = plCode;
		this.releaseNo = releaseNo;
		this.amount = amount;
		this.rentalType = rentalType;
		this.surplusTime = surplusTime;
		this.address = address;
		this.orderNo = orderNo;
		this.longitude = longitude;
		this.latitude = latitude;
		this.rqCode = rqCode;
		this.unitPrice = unitPrice;
		this.rentalAble = rentalAble;
	}
}
