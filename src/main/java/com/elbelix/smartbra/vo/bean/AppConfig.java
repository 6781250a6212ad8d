/*
 * Serializable configuration bean that keeps every scalar value as a String, including
 * electricityVal, isBind and totalWtater, alongside two lists of Water and DrinkWtater entries.
 * Each field is null until its setter runs. Nothing here parses or checks the strings, so callers
 * convert them themselves, and the list getters return the stored lists directly.
 */
package com.elbelix.smartbra.vo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 系统配置信息
 *
 */
public class AppConfig implements Serializable {

	/**
	 * Kept at 1 so that edits to this class do not change the stream identifier checked during
	 * Java deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String status;
	private String electricityVal;
	private String electricityColor;
	private String isBind;
	private String totalWtater;
	private String drinkTime;

	private List<Water> water;
	private List<DrinkWtater> drinkWtater;


	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getElectricityVal() {
		return electricityVal;
	}

	public void setElectricityVal(String electricityVal) {
		this.electricityVal = electricityVal;
	}
	public String getElectricityColor() {
		return electricityColor;
	}

	public void setElectricityColor(String electricityColor) {
		this.electricityColor = electricityColor;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	/**
	 * Returns the stored list itself, so changes made through it are seen by this object.
	 */
	public List<Water> getWater() {
		return water;
	}

	public void setWater(List<Water> water) {
		this.water = water;
	}

	public List<DrinkWtater> getDrinkWtater() {
		return drinkWtater;
	}

	public void setDrinkWtater(List<DrinkWtater> drinkWtater) {
		this.drinkWtater = drinkWtater;
	}

	public String getTotalWtater() {
		return totalWtater;
	}

	public void setTotalWtater(String totalWtater) {
		this.totalWtater = totalWtater;
	}

	public String getDrinkTime() {
		return drinkTime;
	}

	public void setDrinkTime(String drinkTime) {
		this.drinkTime = drinkTime;
	}

}
