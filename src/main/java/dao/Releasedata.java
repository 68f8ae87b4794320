/*
 * Holds one parking-space release record as twelve text fields, with value equality over all of
 * them. Objects are built with the positional constructor or filled through setters. hashCode and
 * equals read the same twelve fields, so equal objects always hash alike. The fields are mutable,
 * so changing one after the object is placed in a HashSet or used as a HashMap key changes its
 * hash, and the entry can no longer be found.
 */
package dao;

public class Releasedata {
	/**
	 * Every field, prices and counts included, is stored as text, so equality compares spelling: a
	 * unitPrice of "5" and one of "5.0" make two records unequal.
	 */
	private String rqName;
	private String plNumber;
	private String rentalStart;
	private String rentalEnd;
	private String plCode;
	private String releaseNo;
	private String unitPrice;
	private String rentalType;
	private String address;
	private String rentalWhenLong;
	private String shortestRent;
	private String rentalCnt;
	@Override
	public int hashCode() {
		// Starts at 1, then for each field in alphabetical order multiplies by 31 and adds that
		// field's hash, with null adding 0; int overflow wraps silently. For example, if only
		// address is set, to "a" (hash 97), the first step gives 31*1+97 = 128, and each of the
		// remaining eleven steps multiplies by 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((releaseNo == null) ? 0 : releaseNo.hashCode());
		result = prime * result + ((rentalCnt == null) ? 0 : rentalCnt.hashCode());
		result = prime * result + ((rentalEnd == null) ? 0 : rentalEnd.hashCode());
		result = prime * result + ((rentalStart == null) ? 0 : rentalStart.hashCode());
		result = prime * result + ((rentalType == null) ? 0 : rentalType.hashCode());
		result = prime * result + ((rentalWhenLong == null) ? 0 : rentalWhenLong.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		result = prime * result + ((shortestRent == null) ? 0 : shortestRent.hashCode());
		result = prime * result + ((unitPrice == null) ? 0 : unitPrice.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a Releasedata, even with
		// identical fields.
		if (getClass() != obj.getClass())
			return false;
		Releasedata other = (Releasedata) obj;
		// Each field is checked null-safely: two nulls match, null against a value does not, and
		// the first mismatch returns false without checking the rest.
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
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
		if (rentalCnt == null) {
			if (other.rentalCnt != null)
				return false;
		} else if (!rentalCnt.equals(other.rentalCnt))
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
		if (rentalWhenLong == null) {
			if (other.rentalWhenLong != null)
				return false;
		} else if (!rentalWhenLong.equals(other.rentalWhenLong))
			return false;
		if (rqName == null) {
			if (other.rqName != null)
				return false;
		} else if (!rqName.equals(other.rqName))
			return false;
		if (shortestRent == null) {
			if (other.shortestRent != null)
				return false;
		} else if (!shortestRent.equals(other.shortestRent))
			return false;
		if (unitPrice == null) {
			if (other.unitPrice != null)
				return false;
		} else if (!unitPrice.equals(other.unitPrice))
			return false;
		return true;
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
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getRentalType() {
		return rentalType;
	}
	public void setRentalType(String rentalType) {
		this.rentalType = rentalType;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRentalWhenLong() {
		return rentalWhenLong;
	}
	public void setRentalWhenLong(String rentalWhenLong) {
		this.rentalWhenLong = rentalWhenLong;
	}
	public String getShortestRent() {
		return shortestRent;
	}
	public void setShortestRent(String shortestRent) {
		this.shortestRent = shortestRent;
	}
	public String getRentalCnt() {
		return rentalCnt;
	}
	public void setRentalCnt(String rentalCnt) {
		this.rentalCnt = rentalCnt;
	}
	@Override
	public String toString() {
		// Joins every field into one line; unset fields print as null.
		return "RentalRelease [rqName=" + rqName + ", plNumber=" + plNumber + ", rentalStart=" + rentalStart
				+ ", rentalEnd=" + rentalEnd + ", plCode=" + plCode + ", releaseNo=" + releaseNo + ", unitPrice="
				+ unitPrice + ", rentalType=" + rentalType + ", address=" + address + ", rentalWhenLong="
				+ rentalWhenLong + ", shortestRent=" + shortestRent + ", rentalCnt=" + rentalCnt + "]";
	}
	/**
	 * All parameters are String and assigned by position, so swapping two arguments at a call site
	 * still compiles and stores values in the wrong fields; nothing is checked, and nulls are kept
	 * as given.
	 */
	public Releasedata(String rqName, String plNumber, String rentalStart, String rentalEnd, String plCode,
			String releaseNo, String unitPrice, String rentalType, String address, String rentalWhenLong,
			String shortestRent, String rentalCnt) {
		super();
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.rentalStart = rentalStart;
		this.rentalEnd = rentalEnd;
		this.plCode = plCode;
		this.releaseNo = releaseNo;
		this.unitPrice = unitPrice;
		this.rentalType = rentalType;
		this.address = address;
		this.rentalWhenLong = rentalWhenLong;
		this.shortestRent = shortestRent;
		this.rentalCnt = rentalCnt;
	}
}
