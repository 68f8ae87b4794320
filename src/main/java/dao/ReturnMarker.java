/*
 * Holds eleven text values for one area, covering its name, address, coordinates, counts, type and
 * two flags, with a getter and setter for each. equals and hashCode both use all eleven fields, so
 * two markers for the same area differ when any count or flag differs. Every value, including the
 * numeric-looking counts and flags, is stored and compared as text, and nothing here parses or
 * checks it.
 */
package dao;

/**
 * 响应首页标记
 *
 */
public class ReturnMarker {

	String name;              // 物业区域名称
	String address;           // 物业区域地址
	String rqCode;            // 物业区域编号
	String longitude;         // 物业区域定位经度
	String latitude;          // 物业区域定位纬度
	/**
	 * Being a String, this count is never compared or added numerically here. "10" and "010" are
	 * unequal to equals.
	 */
	String plCnt;             // 此物业区域内车位总数量
	String propertyName;      // 物业管理公司名称
	/**
	 * The constructor and setter accept any string. Nothing in this class restricts the value to
	 * the two codes listed.
	 */
	String rqType;            // 物业区域类型：1（物业），2（商圈）
	String rentalCnt;         // 该物业区域的车位出租总数
	/**
	 * Like authFlag, this accepts any string. Callers that branch on it must compare the text
	 * exactly, for example with "1".equals(getReleaseFlag()).
	 */
	String releaseFlag;       // 有无车位信息发布(0无,1有)
	String authFlag;          //当前用户是否有该物业的车位出租权限(0无,1有)
	
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getRqCode() {
		return rqCode;
	}


	public void setRqCode(String rqCode) {
		this.rqCode = rqCode;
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


	public String getPlCnt() {
		return plCnt;
	}


	public void setPlCnt(String plCnt) {
		this.plCnt = plCnt;
	}


	public String getPropertyName() {
		return propertyName;
	}


	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}


	public String getRqType() {
		return rqType;
	}


	public void setRqType(String rqType) {
		this.rqType = rqType;
	}


	public String getRentalCnt() {
		return rentalCnt;
	}


	public void setRentalCnt(String rentalCnt) {
		this.rentalCnt = rentalCnt;
	}


	public String getReleaseFlag() {
		return releaseFlag;
	}


	public void setReleaseFlag(String releaseFlag) {
		this.releaseFlag = releaseFlag;
	}


	public String getAuthFlag() {
		return authFlag;
	}


	public void setAuthFlag(String authFlag) {
		this.authFlag = authFlag;
	}


	@Override
	public int hashCode() {
		// All eleven fields are folded alphabetically with multiplier 31, and null fields add 0.
		// The product passes the int range after a few fields and wraps silently, which does not
		// affect correctness because equal markers still produce equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((authFlag == null) ? 0 : authFlag.hashCode());
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((plCnt == null) ? 0 : plCnt.hashCode());
		result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
		result = prime * result + ((releaseFlag == null) ? 0 : releaseFlag.hashCode());
		result = prime * result + ((rentalCnt == null) ? 0 : rentalCnt.hashCode());
		result = prime * result + ((rqCode == null) ? 0 : rqCode.hashCode());
		result = prime * result + ((rqType == null) ? 0 : rqType.hashCode());
		return result;
	}


	/**
	 * Because authFlag takes part, the same area seen by a caller with flag "0" and one with flag
	 * "1" gives two unequal markers. A HashSet would keep both.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReturnMarker other = (ReturnMarker) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (authFlag == null) {
			if (other.authFlag != null)
				return false;
		} else if (!authFlag.equals(other.authFlag))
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
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (plCnt == null) {
			if (other.plCnt != null)
				return false;
		} else if (!plCnt.equals(other.plCnt))
			return false;
		if (propertyName == null) {
			if (other.propertyName != null)
				return false;
		} else if (!propertyName.equals(other.propertyName))
			return false;
		if (releaseFlag == null) {
			if (other.releaseFlag != null)
				return false;
		} else if (!releaseFlag.equals(other.releaseFlag))
			return false;
		if (rentalCnt == null) {
			if (other.rentalCnt != null)
				return false;
		} else if (!rentalCnt.equals(other.rentalCnt))
			return false;
		if (rqCode == null) {
			if (other.rqCode != null)
				return false;
		} else if (!rqCode.equals(other.rqCode))
			return false;
		if (rqType == null) {
			if (other.rqType != null)
				return false;
		} else if (!rqType.equals(other.rqType))
			return false;
		return true;
	}


	/**
	 * Null fields print as the text "null". Field order here follows declaration order, not
	 * hashCode's order.
	 */
	@Override
	public String toString() {
		return "ReturnMarker [name=" + name + ", address=" + address + ", rqCode=" + rqCode + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", plCnt=" + plCnt + ", propertyName=" + propertyName + ", rqType="
				+ rqType + ", rentalCnt=" + rentalCnt + ", releaseFlag=" + releaseFlag + ", authFlag=" + authFlag + "]";
	}


	/**
	 * The eleven parameters are all Strings, so a call that swaps, for example, longitude and
	 * latitude or rentalCnt and plCnt compiles without error. Such a call produces a wrong marker
	 * that equals would also treat as a distinct value. No no-argument constructor exists, so
	 * every instance gets all fields at creation.
	 */
	public ReturnMarker(String name, String address, String rqCode, String longitude, String latitude, String plCnt,
			String propertyName, String rqType, String rentalCnt, String releaseFlag, String authFlag) {
		super();
		this.name = name;
		this.address = address;
		this.rqCode = rqCode;
		this.longitude = longitude;
		this.latitude = latitude;
		this.plCnt = plCnt;
		this.propertyName = propertyName;
		this.rqType = rqType;
		this.rentalCnt = rentalCnt;
		this.releaseFlag = releaseFlag;
		this.authFlag = authFlag;
	}
	
	
}
