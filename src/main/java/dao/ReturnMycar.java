/*
 * Groups eight String values for one record, with a getter and setter for each and value-based
 * equality over all eight. Construction goes through a single constructor that sets every field,
 * and the setters may replace any value afterwards. equals and hashCode read exactly the same
 * eight fields, so objects that are equal always share a hash code. Changing a field alters the
 * hash, which matters while an instance is held in a hash-based collection.
 */
package dao;

public class ReturnMycar {
	/**
	 * These fields are package-private, so code in the dao package can change them without calling
	 * the setters.
	 */
	String plCode;
	String rqName;
	String plNumber;
	String parkingLotType;
	/**
	 * Both flag fields are Strings compared by exact text, so "1" and "01", or values that differ
	 * only in case, do not match.
	 */
	String rentalFlg;
	String releaseNo;
	String rqCode;
	String releaseFlag;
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
	public String getParkingLotType() {
		return parkingLotType;
	}
	public void setParkingLotType(String parkingLotType) {
		this.parkingLotType = parkingLotType;
	}
	public String getRentalFlg() {
		return rentalFlg;
	}
	public void setRentalFlg(String rentalFlg) {
		this.rentalFlg = rentalFlg;
	}
	public String getReleaseNo() {
		return releaseNo;
	}
	public void setReleaseNo(String releaseNo) {
		this.releaseNo = releaseNo;
	}
	public String getRqCode() {
		return rqCode;
	}
	public void setRqCode(String rqCode) {
		this.rqCode = rqCode;
	}
	public String getReleaseFlag() {
		return releaseFlag;
	}
	public void setReleaseFlag(String releaseFlag) {
		this.releaseFlag = releaseFlag;
	}
	
	
	@Override
	public int hashCode() {
		// If parkingLotType and plCode are both null, the total after the first two steps is
		// 31*(31*1+0)+0 = 961. Any non-null field adds its String hash instead of 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parkingLotType == null) ? 0 : parkingLotType.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((releaseFlag == null) ? 0 : releaseFlag.hashCode());
		result = prime * result + ((releaseNo == null) ? 0 : releaseNo.hashCode());
		result = prime * result + ((rentalFlg == null) ? 0 : rentalFlg.hashCode());
		result = prime * result + ((rqCode == null) ? 0 : rqCode.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Returning early on the same reference skips all eight field checks.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass with the same values compares unequal.
		if (getClass() != obj.getClass())
			return false;
		ReturnMycar other = (ReturnMycar) obj;
		if (parkingLotType == null) {
			if (other.parkingLotType != null)
				return false;
		} else if (!parkingLotType.equals(other.parkingLotType))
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
		if (releaseFlag == null) {
			if (other.releaseFlag != null)
				return false;
		} else if (!releaseFlag.equals(other.releaseFlag))
			return false;
		if (releaseNo == null) {
			if (other.releaseNo != null)
				return false;
		} else if (!releaseNo.equals(other.releaseNo))
			return false;
		if (rentalFlg == null) {
			if (other.rentalFlg != null)
				return false;
		} else if (!rentalFlg.equals(other.rentalFlg))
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
		// Reached only after all eight field pairs have matched under the null-safe rule that two
		// nulls count as equal.
		return true;
	}
	
	
	@Override
	public String toString() {
		return "ReturnMycar [plCode=" + plCode + ", rqName=" + rqName + ", plNumber=" + plNumber + ", parkingLotType="
				+ parkingLotType + ", rentalFlg=" + rentalFlg + ", releaseNo=" + releaseNo + ", rqCode=" + rqCode
				+ ", releaseFlag=" + releaseFlag + "]";
	}
	/**
	 * The eight String parameters are positional, and releaseNo comes before rqCode, so a swapped
	 * argument compiles without any error.
	 */
	public ReturnMycar(String plCode, String rqName, String plNumber, String parkingLotType, String rentalFlg,
			String releaseNo, String rqCode, String releaseFlag) {
		super();
		this.plCode = plCode;
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.parkingLotType = parkingLotType;
		this.rentalFlg = rentalFlg;
		this.releaseNo = releaseNo;
		this.rqCode = rqCode;
		this.releaseFlag = releaseFlag;
	}
}
