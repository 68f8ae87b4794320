/*
 * Carries nine String values for one order entry and gives them value semantics. equals treats two
 * instances as equal only when each of the nine fields matches, and hashCode folds the same nine
 * fields, so equal objects share a hash. The single constructor sets every value at once, and the
 * setters can replace any of them later. Because hashCode reads mutable fields, an instance
 * changed while stored in a hash-based collection is looked up under a different hash.
 */
package dao;

public class ReturnMyOrder {
	/**
	 * The fields have no access modifier, so other classes in the dao package can read and assign
	 * them directly without the setters.
	 */
	String plCode;
	String rqName;
	String plNumber;
	String rentalStart;
	String rentalEnd;
	/**
	 * Kept as text, so comparisons go by characters: "100" and "100.0" count as different amounts.
	 */
	String amount;
	String orderNo;
	String orderTime;
	String rentalType;
	public String getPlCode() {
		return plCode;
	}
	public void setPlCode(String plCode) {
		this.plCode = plCode;
	}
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
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getRentalType() {
		return rentalType;
	}
	public void setRentalType(String rentalType) {
		this.rentalType = rentalType;
	}

	@Override
	public int hashCode() {
		// Each step multiplies the running total by 31 and adds the field's hash, with null adding
		// 0. For example, an amount of "a" (hash 97) gives 31*1+97 = 128 after the first step, and
		// overflow wraps within int.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((amount == null) ? 0 : amount.hashCode());
		result = prime * result + ((orderNo == null) ? 0 : orderNo.hashCode());
		result = prime * result + ((orderTime == null) ? 0 : orderTime.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((rentalEnd == null) ? 0 : rentalEnd.hashCode());
		result = prime * result + ((rentalStart == null) ? 0 : rentalStart.hashCode());
		result = prime * result + ((rentalType == null) ? 0 : rentalType.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly, rather than using instanceof, means a subclass instance is
		// not equal to a ReturnMyOrder even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		ReturnMyOrder other = (ReturnMyOrder) obj;
		// Every field uses this null-safe check: two nulls match, while null and an empty string
		// do not.
		if (amount == null) {
			if (other.amount != null)
				return false;
		} else if (!amount.equals(other.amount))
			return false;
		if (orderNo == null) {
			if (other.orderNo != null)
				return false;
		} else if (!orderNo.equals(other.orderNo))
			return false;
		if (orderTime == null) {
			if (other.orderTime != null)
				return false;
		} else if (!orderTime.equals(other.orderTime))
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
		if (rqName == null) {
			if (other.rqName != null)
				return false;
		} else if (!rqName.equals(other.rqName))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Null fields appear as the text null, because string concatenation converts them that
		// way.
		return "ReturnMyOrder [plCode=" + plCode + ", rqName=" + rqName + ", plNumber=" + plNumber + ", rentalStart="
				+ rentalStart + ", rentalEnd=" + rentalEnd + ", amount=" + amount + ", orderNo=" + orderNo
				+ ", orderTime=" + orderTime + ", rentalType=" + rentalType + "]";
	}
	
	/**
	 * All nine parameters are Strings, so passing them in the wrong order still compiles.
	 * Declaring this constructor also leaves the class without a no-argument constructor.
	 */
	public ReturnMyOrder(String plCode, String rqName, String plNumber, String rentalStart, String rentalEnd,
			String amount, String orderNo, String orderTime, String rentalType) {
		super();
		this.plCode = plCode;
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.rentalStart = rentalStart;
		this.rentalEnd = rentalEnd;
		this.amount = amount;
		this.orderNo = orderNo;
		this.orderTime = orderTime;
		this.rentalType = rentalType;
	}
}
