/*
 * Holds six String values, rqCode and rqName plus four num fields, each exposed through a getter
 * and setter. equals and hashCode cover all six fields with null-safe checks, so two instances
 * match only when every field has the same text or both sides are null. The sole constructor sets
 * all six values together.
 */
package dao;

public class ReturnParkName {
	/**
	 * There is no access modifier, so classes in the dao package can assign these fields directly.
	 */
	String rqCode;
	String rqName;
	/**
	 * numLength is a String, and this class never parses it, so "8" and " 8" are different values
	 * for equality.
	 */
	String numLength;
	String numAuto;
	String numRole;
	String numExample;
	public String getRqCode() {
		return rqCode;
	}
	public void setRqCode(String rqCode) {
		this.rqCode = rqCode;
	}
	public String getRqName() {
		return rqName;
	}
	public void setRqName(String rqName) {
		this.rqName = rqName;
	}
	public String getNumLength() {
		return numLength;
	}
	public void setNumLength(String numLength) {
		this.numLength = numLength;
	}
	public String getNumAuto() {
		return numAuto;
	}
	public void setNumAuto(String numAuto) {
		this.numAuto = numAuto;
	}
	public String getNumRole() {
		return numRole;
	}
	public void setNumRole(String numRole) {
		this.numRole = numRole;
	}
	public String getNumExample() {
		return numExample;
	}
	public void setNumExample(String numExample) {
		this.numExample = numExample;
	}
	
	@Override
	public int hashCode() {
		// If numAuto is null and numExample is "b" (hash 98), the first two steps give
		// 31*(31*1+0)+98 = 1059.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((numAuto == null) ? 0 : numAuto.hashCode());
		result = prime * result + ((numExample == null) ? 0 : numExample.hashCode());
		result = prime * result + ((numLength == null) ? 0 : numLength.hashCode());
		result = prime * result + ((numRole == null) ? 0 : numRole.hashCode());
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
		// Requiring the exact same class keeps equals symmetric: a subclass instance never matches
		// here.
		if (getClass() != obj.getClass())
			return false;
		ReturnParkName other = (ReturnParkName) obj;
		// Two nulls match, but null and an empty string do not, and the same holds for each of the
		// six fields.
		if (numAuto == null) {
			if (other.numAuto != null)
				return false;
		} else if (!numAuto.equals(other.numAuto))
			return false;
		if (numExample == null) {
			if (other.numExample != null)
				return false;
		} else if (!numExample.equals(other.numExample))
			return false;
		if (numLength == null) {
			if (other.numLength != null)
				return false;
		} else if (!numLength.equals(other.numLength))
			return false;
		if (numRole == null) {
			if (other.numRole != null)
				return false;
		} else if (!numRole.equals(other.numRole))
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
		// The fields print in declaration order. hashCode uses a different order, which has no
		// effect on either method.
		return "ReturnParkName [rqCode=" + rqCode + ", rqName=" + rqName + ", numLength=" + numLength + ", numAuto="
				+ numAuto + ", numRole=" + numRole + ", numExample=" + numExample + "]";
	}
	
	/**
	 * Six String parameters in positional order; a swapped pair compiles silently and only shows
	 * up later as wrong field values.
	 */
	public ReturnParkName(String rqCode, String rqName, String numLength, String numAuto, String numRole,
			String numExample) {
		super();
		this.rqCode = rqCode;
		this.rqName = rqName;
		this.numLength = numLength;
		this.numAuto = numAuto;
		this.numRole = numRole;
		this.numExample = numExample;
	}
}
