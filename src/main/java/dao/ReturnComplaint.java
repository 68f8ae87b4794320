/*
 * Holds five text values, two of them scores, with a getter and setter for each. equals and
 * hashCode cover all five fields with the same null handling, keeping equal objects' hashes equal.
 * Because the setters change fields that hashCode reads, an instance already in a hash-based
 * collection should not be modified.
 */
package dao;

/**
 * 响应投诉
 *
 */
public class ReturnComplaint {

	String rqName;            // 车位所在物业名称
	String plNumber;          // 用户自定义编号
	String content;           // 投诉内容
	/**
	 * Scores are plain strings with no range check, so "5" and "5.0" are different values to
	 * equals.
	 */
	String parkingLotScore;   // 车位评分
	String propertyScore;     // 物业评分
	
	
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getParkingLotScore() {
		return parkingLotScore;
	}
	public void setParkingLotScore(String parkingLotScore) {
		this.parkingLotScore = parkingLotScore;
	}
	public String getPropertyScore() {
		return propertyScore;
	}
	public void setPropertyScore(String propertyScore) {
		this.propertyScore = propertyScore;
	}
	@Override
	public int hashCode() {
		// Fields are folded alphabetically with multiplier 31, and nulls add 0. All five fields
		// null gives 31^5 = 28629151.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((parkingLotScore == null) ? 0 : parkingLotScore.hashCode());
		result = prime * result + ((plNumber == null) ? 0 : plNumber.hashCode());
		result = prime * result + ((propertyScore == null) ? 0 : propertyScore.hashCode());
		result = prime * result + ((rqName == null) ? 0 : rqName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// After the identity, null and exact-class checks, each field is compared in turn. Two
		// nulls match, and the method returns false at the first difference.
		ReturnComplaint other = (ReturnComplaint) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (parkingLotScore == null) {
			if (other.parkingLotScore != null)
				return false;
		} else if (!parkingLotScore.equals(other.parkingLotScore))
			return false;
		if (plNumber == null) {
			if (other.plNumber != null)
				return false;
		} else if (!plNumber.equals(other.plNumber))
			return false;
		if (propertyScore == null) {
			if (other.propertyScore != null)
				return false;
		} else if (!propertyScore.equals(other.propertyScore))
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
		return "ReturnComplaint [rqName=" + rqName + ", plNumber=" + plNumber + ", content=" + content
				+ ", parkingLotScore=" + parkingLotScore + ", propertyScore=" + propertyScore + "]";
	}
	/**
	 * Parameter order differs from hashCode's alphabetical order, so callers must follow this
	 * signature and not the order used in equals.
	 */
	public ReturnComplaint(String rqName, String plNumber, String content, String parkingLotScore,
			String propertyScore) {
		super();
		this.rqName = rqName;
		this.plNumber = plNumber;
		this.content = content;
		this.parkingLotScore = parkingLotScore;
		this.propertyScore = propertyScore;
	}

	
	
}
