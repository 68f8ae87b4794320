/*
 * Holds six String values for one entry, each with a getter and setter, and gives the class value
 * equality over all six. equals and hashCode use the same fields with null-safe handling, so
 * instances that compare equal hash alike. The only constructor requires every value, and setters
 * can change them afterwards, which changes the hash as well.
 */
package dao;

public class ReturnReleaseContent {
	/**
	 * Package-private fields let other dao classes bypass the setters and write these values
	 * directly.
	 */
	String plCode;
	String rqName;
	String plNumber;
	String parkingLotType;
	/**
	 * rentalFlg is compared as exact text, so differences in case or spacing make two instances
	 * unequal.
	 */
	String rentalFlg;
	String releaseNo;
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
	
	@Override
	public int hashCode() {
		// With parkingLotType "a" (hash 97) and plCode null, the total after two steps is
		// 31*(31*1+97)+0 = 3968. int overflow from later steps wraps around.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parkingLotType == null) ? 0 : parkingLotType.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((releaseNo == null) ? 0 : releaseNo.hashCode());
		result = prime * result + ((rentalFlg == null) ? 0 : rentalFlg.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass equality rather than instanceof means a subclass instance is not equal even
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		ReturnReleaseContent other = (ReturnReleaseContent) obj;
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
		if (rqName == null) {
			if (other.rqName != null)
				return false;
		} else if (!rqName.equals(other.rqName))
			return false;
		// Reached only when all six fields matched, with two nulls counting as a match.
		return true;
	}
	@Override
	public String toString() {
		// Null fields print as the word null through string concatenation.
		return "ReturnReleaseContent [plCode=" + plCode + ", rqName=" + rqName + ", plNumber=" + plNumber
				+ ", parkingLotType=" + parkingLotType + ", rentalFlg=" + rentalFlg + ", releaseNo=" + releaseNo + "]";
	}
	
	/**
	 * All six parameters are Strings in a fixed order. Because there is no no-argument
	 * constructor, every instance needs all six values.
	 */
	public ReturnReleaseContent(String plCode, String rqName, String plNumber, String parkingLotType, String rentalFlg,
			String releaseNo) {
		super();
		this.plCode = plCode;
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.parkingLotType = parkingLotType;
		this.rentalFlg = rentalFlg;
		this.releaseNo = releaseNo;
	}
}
