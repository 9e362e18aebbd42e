/*
 * Carries one trip's summary values, each stored as a String and reached through a matching getter
 * and setter. Setters store the given reference as is, with no parsing, range check or null check,
 * and getters return it unchanged, so any formatting or unit conversion is up to the caller.
 */
package com.belronia.S_OBD.Util;

public class TripInfo {
	
	/**
	 * The only field without an initializer, so it stays null until setCumulativeDistance is
	 * called, while every other field starts as an empty string.
	 */
	private String cumulativeDistance;
	
	/**
	 * Starts as an empty string, so the getter of an unset field returns "" rather than null; a
	 * setter can still store null.
	 */
	private String	startTime = new String();
	
	private String  endTime = new String(); 
	private String idleTime = new String(); 
	private String distance = new String(); 
	private String troubleCnt = new String();
	private String fuelEco = new String(); 
	private String co2 = new String(); 
	private String fuelUse = new String(); 
	private String idleFuel = new String(); 
	private String accCnt = new String(); 
	private String decCnt = new String(); 
	/**
	 * Its accessors are sethRpmTime and gethRpmTime, keeping the lowercase h of the field name.
	 */
	private String hRpmTime = new String(); 
	private String maxSpeed = new String(); 
	private String avgSpeed = new String(); 
	private String coolantTemp = new String(); 
	private String battVolt = new String(); 
	private String safeGrade = new String(); 
	private String ecoGrade = new String();

	/**
	 * Declared apart from the block above but handled the same way: empty by default, with a plain
	 * get and set.
	 */
	private String driveTime = new String();
	
	public String getDriveTime() {
		return driveTime;
	}

	public void setDriveTime(String driveTime) {
		this.driveTime = driveTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return this.endTime;
	}
	
	public void setIdleTime(String idleTime) {
		this.idleTime = idleTime;
	}

	public String getIdleTime() {
		return this.idleTime;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return this.distance;
	}
	
	public void setFuelUse(String fuelUse) {
		this.fuelUse = fuelUse;
	}

	public String getFuelUse() {
		return this.fuelUse;
	}

	public void setAccCnt(String accCnt) {
		this.accCnt = accCnt;
	}

	public String getAccCnt() {
		return this.accCnt;
	}

	public void setDecCnt(String decCnt) {
		this.decCnt = decCnt;
	}

	public String getDecCnt() {
		return this.decCnt;
	}

	public void sethRpmTime(String hRpmTime) {
		this.hRpmTime = hRpmTime;
	}

	public String gethRpmTime() {
		return this.hRpmTime;
	}
	
	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getMaxSpeed() {
		return this.maxSpeed;
	}

	public void setSafeGrade(String safeGrade) {
		this.safeGrade = safeGrade;
	}

	public String getSafeGrade() {
		return this.safeGrade;
	}

	public void setEcoGrade(String ecoGrade) {
		this.ecoGrade = ecoGrade;
	}

	public String getEcoGrade() {
		return this.ecoGrade;
	}
	
	public void setTroubleCnt(String troubleCnt) {
		this.troubleCnt = troubleCnt;
	}
	
	public String getTroubleCnt() {
		return this.troubleCnt;
	}
	
	public void setFuelEco(String fuelEco) {
		this.fuelEco = fuelEco;
	}
	
	public String getFuelEco() {
		return this.fuelEco;
	}
	
	public void setCo2(String co2) {
		this.co2 = co2;
	}
	
	public String getCo2() {
		return this.co2;
	}

	public void setIdleFuel(String idleFuel) {
		this.idleFuel = idleFuel;
	}
	
	public String getIdleFuel() {
		return this.idleFuel;
	}
	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	
	public String getAvgSpeed() {
		return this.avgSpeed;
	}
	
	public void setCoolantTemp(String coolantTemp) {
		this.coolantTemp = coolantTemp;
	}
	
	public String getCoolantTemp() {
		return this.coolantTemp;
	}
	
	public void setBattVolt(String battVolt) {
		this.battVolt = battVolt;
	}
	
	public String getBattVolt() {
		return this.battVolt;
	}

	/**
	 * Stores the reference it is given; passing null here reads back as null, the same as never
	 * calling this setter.
	 */
	public void setCumulativeDistance(String cumulativeDistance) {
		this.cumulativeDistance = cumulativeDistance;
	}

	public String getCumulativeDistance() {
		return this.cumulativeDistance;
	}
}
