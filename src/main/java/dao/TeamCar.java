/*
 * Holds one team car as a plate and an id, both strings, with plain accessors.
 */
package dao;

/**
 * 团队车辆
 */
public class TeamCar {

	private String carNo; // 车牌号
	private String carId; // 车辆编号

	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
}
