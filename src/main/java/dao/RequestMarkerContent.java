/*
 * Holds four text values describing a rental window and the area code it belongs to, with getters
 * and setters for each. equals and hashCode both use exactly these four fields, so instances work
 * as keys in hash-based collections. A setter call on an instance already stored in a HashSet or
 * HashMap changes its hash, and the collection may then fail to find it.
 */
package dao;

/**
 * 用于接收激活车位激活所有车列表
 *
 */
public class RequestMarkerContent {

	String rqCode;  // 物业区域编号
	String rentalType;  // 出租类型
	String rentalStart; // 出租开始时间
	String rentalEnd;   // 出租结束时间
	public String getRqCode() {
		return rqCode;
	}
	public void setRqCode(String rqCode) {
		this.rqCode = rqCode;
	}
	public String getRentalType() {
		return rentalType;
	}
	public void setRentalType(String rentalType) {
		this.rentalType = rentalType;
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
	
	@Override
	public int hashCode() {
		// Each field's hash is folded in with multiplier 31, and a null field adds 0. With all
		// four fields null the result is 1 → 31 → 961 → 29791 → 923521, which is 31^4.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((rentalEnd == null) ? 0 : rentalEnd.hashCode());
		result = prime * result + ((rentalStart == null) ? 0 : rentalStart.hashCode());
		result = prime * result + ((rentalType == null) ? 0 : rentalType.hashCode());
		result = prime * result + ((rqCode == null) ? 0 : rqCode.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass() rather than using instanceof means a subclass instance is never
		// equal to a plain RequestMarkerContent, even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		RequestMarkerContent other = (RequestMarkerContent) obj;
		// Fields are compared in the same order hashCode uses, and the method returns false at the
		// first mismatch. Two nulls count as equal, and a null never equals a non-null value.
		// Strings are compared exactly, so case and whitespace matter.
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
		return true;
	}
	
	@Override
	public String toString() {
		return "RequestMarkerContent [rqCode=" + rqCode + ", rentalType=" + rentalType + ", rentalStart=" + rentalStart
				+ ", rentalEnd=" + rentalEnd + "]";
	}
	/**
	 * Declaring this constructor removes the implicit no-argument one, so every instance starts
	 * with all four fields set from these parameters, possibly to null.
	 */
	public RequestMarkerContent(String rqCode, String rentalType, String rentalStart, String rentalEnd) {
		super();
		this.rqCode = rqCode;
		this.rentalType = rentalType;
		this.rentalStart = rentalStart;
		this.rentalEnd = rentalEnd;
	}
	
	
}
