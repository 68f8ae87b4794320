/*
 * Holds eleven text values describing one listed space, with a getter and setter for each. It
 * includes price, minimum term, score, size and a contact number. equals and hashCode cover all
 * eleven fields in the same alphabetical order, keeping the hash contract while the object is
 * unchanged. Numeric-looking values such as price and score stay as text, so comparisons are
 * character-by-character and nothing here validates or converts them.
 */
package dao;

/**
 * 响应首页标记包含内容（当ReleaseFlag为1时包含）
 *
 */
public class ReturnMarkerContent {

	String name;                // 车位的物业所在区域名称
	String plNumber;            // 车位编号
	String releaseNo;           // 发布车位标志
	String plCode;              // 车位编号
	String parkingLotType;      // 车位类型
	String shortestRent;        // 最少租期
	/**
	 * Being text, a price such as "8" and "8.00" makes two otherwise identical instances unequal,
	 * and sorting by this field would order it lexically, with "10" before "9".
	 */
	String unitPrice;           // 出租车位的最低单价
	String score;               // 车位的平均分数(5表示5分，以此类推)
	String releaseMobile;       // 发布车位的用户电话号码
	/**
	 * Length, width and height share this one string, and this class does not split or parse it.
	 * Callers that need a single dimension must parse the text themselves.
	 */
	String size;                // 车位尺寸大小（“长宽高”，单位为厘米）  
	/**
	 * The field name stays remake, as do its getter and setter, so any code that maps by property
	 * name sees "remake".
	 */
	String remake;              // 对于车位的描述信息
	
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPlNumber() {
		return plNumber;
	}


	public void setPlNumber(String plNumber) {
		this.plNumber = plNumber;
	}


	public String getReleaseNo() {
		return releaseNo;
	}


	public void setReleaseNo(String releaseNo) {
		this.releaseNo = releaseNo;
	}


	public String getPlCode() {
		return plCode;
	}


	public void setPlCode(String plCode) {
		this.plCode = plCode;
	}


	public String getParkingLotType() {
		return parkingLotType;
	}


	public void setParkingLotType(String parkingLotType) {
		this.parkingLotType = parkingLotType;
	}


	public String getShortestRent() {
		return shortestRent;
	}


	public void setShortestRent(String shortestRent) {
		this.shortestRent = shortestRent;
	}


	public String getUnitPrice() {
		return unitPrice;
	}


	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}


	public String getScore() {
		return score;
	}


	public void setScore(String score) {
		this.score = score;
	}


	public String getReleaseMobile() {
		return releaseMobile;
	}


	public void setReleaseMobile(String releaseMobile) {
		this.releaseMobile = releaseMobile;
	}


	public String getSize() {
		return size;
	}


	public void setSize(String size) {
		this.size = size;
	}


	public String getRemake() {
		return remake;
	}


	public void setRemake(String remake) {
		this.remake = remake;
	}


	/**
	 * The eleven fields are hashed alphabetically with multiplier 31, and null fields add 0, so
	 * int overflow and wrapping occur as the product grows. Changing any field through a setter
	 * changes the result. The instance must therefore not be mutated while it sits in a HashSet or
	 * serves as a HashMap key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parkingLotType == null) ? 0 : parkingLotType.hashCode());
		result = prime * result + ((plCode == null) ? 0 : plCode.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((releaseMobile == null) ? 0 : releaseMobile.hashCode());
		result = prime * result + ((releaseNo == null) ? 0 : releaseNo.hashCode());
		result = prime * result + ((remake == null) ? 0 : remake.hashCode());
		result = prime * result + ((score == null) ? 0 : score.hashCode());
		result = prime * result + ((shortestRent == null) ? 0 : shortestRent.hashCode());
		result = prime * result + ((size == null) ? 0 : size.hashCode());
		result = prime * result + ((unitPrice == null) ? 0 : unitPrice.hashCode());
		return result;
	}


	/**
	 * The exact-class check rules out subclasses. Fields are then compared in hashCode's order,
	 * two nulls counting as equal, and the method returns false at the first mismatch.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReturnMarkerContent other = (ReturnMarkerContent) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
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
		if (releaseMobile == null) {
			if (other.releaseMobile != null)
				return false;
		} else if (!releaseMobile.equals(other.releaseMobile))
			return false;
		if (releaseNo == null) {
			if (other.releaseNo != null)
				return false;
		} else if (!releaseNo.equals(other.releaseNo))
			return false;
		if (remake == null) {
			if (other.remake != null)
				return false;
		} else if (!remake.equals(other.remake))
			return false;
		if (score == null) {
			if (other.score != null)
				return false;
		} else if (!score.equals(other.score))
			return false;
		if (shortestRent == null) {
			if (other.shortestRent != null)
				return false;
		} else if (!shortestRent.equals(other.shortestRent))
			return false;
		if (size == null) {
			if (other.size != null)
				return false;
		} else if (!size.equals(other.size))
			return false;
		if (unitPrice == null) {
			if (other.unitPrice != null)
				return false;
		} else if (!unitPrice.equals(other.unitPrice))
			return false;
		return true;
	}


	/**
	 * Every field is printed, including releaseMobile, so any log line that uses this output
	 * contains that value.
	 */
	@Override
	public String toString() {
		return "ReturnMarkerContent [name=" + name + ", plNumber=" + plNumber + ", releaseNo=" + releaseNo + ", plCode="
				+ plCode + ", parkingLotType=" + parkingLotType + ", shortestRent=" + shortestRent + ", unitPrice="
				+ unitPrice + ", score=" + score + ", releaseMobile=" + releaseMobile + ", size=" + size + ", remake="
				+ remake + "]";
	}


	/**
	 * All parameters are Strings in declaration order, and a swapped pair such as plNumber and
	 * plCode compiles silently. No no-argument constructor exists, so each instance is fully
	 * populated at creation, with nulls allowed.
	 */
	public ReturnMarkerContent(String name, String plNumber, String releaseNo, String plCode, String parkingLotType,
			String shortestRent, String unitPrice, String score, String releaseMobile, String size, String remake) {
		super();
		this.name = name;
		this.plNumber = plNumber;
		this.releaseNo = releaseNo;
		this.plCode = plCode;
		this.parkingLotType = parkingLotType;
		this.shortestRent = shortestRent;
		this.unitPrice = unitPrice;
		this.score = score;
		this.releaseMobile = releaseMobile;
		this.size = size;
		this.remake = remake;
	}
	
	
}
