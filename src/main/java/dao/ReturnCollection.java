/*
 * Holds seven text values, including a coordinate pair and an area code, with a getter and setter
 * for each. equals and hashCode cover all seven fields, so two instances built from the same
 * values are interchangeable in sets and maps. The only constructor requires every field up front,
 * and the setters can change any field afterward.
 */
package dao;

/**
 * 响应收藏
 *
 */
public class ReturnCollection {

	String plCode;          // 车位编号
	String rqName;          // 车位编号所在物业名称
	String plNumber;        // 车位编号对应的自定义编号
	String parkingLotType;  // 车位类型标志
	/**
	 * Coordinates are kept as text, so equality compares characters rather than numbers: "121.5"
	 * and "121.50" make two instances unequal.
	 */
	String longitude;       // 车位编号对应的经度
	String latitude;        // 车位编号对应的维度
	String rqCode;          // 车位编号所对应的物业区域编号
	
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
	@Override
	public int hashCode() {
		// The seven fields are folded in alphabetical order with multiplier 31, and a null field
		// adds 0. With all fields null the product 31^7 exceeds the int range and wraps around.
		// The wrap is harmless because only matching hashes for equal objects matter.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((parkingLotType == null) ? 0 : parkingLotType.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((rqCode == null) ? 0 : rqCode.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// With getClass() here, a subclass instance never compares equal to a ReturnCollection.
		if (getClass() != obj.getClass())
			return false;
		ReturnCollection other = (ReturnCollection) obj;
		// Two nulls count as a match. The method returns false at the first differing field,
		// checked in the same order hashCode uses.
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
		return true;
	}
	@Override
	public String toString() {
		return "ReturnCollection [plCode=" + plCode + ", rqName=" + rqName + ", plNumber=" + plNumber
				+ ", parkingLotType=" + parkingLotType + ", longitude=" + longitude + ", latitude=" + latitude
				+ ", rqCode=" + rqCode + "]";
	}
	/**
	 * No no-argument constructor exists, so every instance is created with all seven values, any
	 * of which may be null.
	 */
	public ReturnCollection(String plCode, String rqName, String plNumber, String parkingLotType, String longitude, String latitude,
			String rqCode) {
		super();
		this.plCode = plCode;
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.parkingLotType = parkingLotType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.rqCode = rqCode;
	}
	

	
	
}
