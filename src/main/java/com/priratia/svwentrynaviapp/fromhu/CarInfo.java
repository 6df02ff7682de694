/*
 * Holds one snapshot of a car: its location name, location text, latitude, longitude and update
 * time. It has the same shape as AutoInfo but different field names and a different log tag. The
 * constructor stores and logs the values, and the getters only read them back.
 */
package com.priratia.svwentrynaviapp.fromhu;

import com.priratia.svwentrynaviapp.log.Logger;

import java.io.Serializable;

public class CarInfo implements Serializable {
	private String carLocName; //车名
	private String carLocation; // 汽车当前的位置
	private double carLatitude; //汽车点的纬度
	private  double carLongitude;//汽车点的经度
	private long carSandTime; // 更新时间
	

	/**
	 * Arguments are stored unchecked. The time is kept as the caller's raw long, with no unit
	 * conversion, and it is echoed into the debug log along with the other fields.
	 */
	public CarInfo(String carLocName, String carLocation, double carLatitude,
			double carLongitude, long carSandTime) {
		super();
		this.carLocName = carLocName;
		this.carLocation = carLocation;
		this.carLatitude = carLatitude;
		this.carLongitude = carLongitude;
		this.carSandTime = carSandTime;
		Logger.d("CarInformation", carLocName + " " + carLocation + " " + carLatitude + " " + carLongitude + " " + carSandTime);
	}

	public String getCarLocName() {
		return carLocName;
	}

	public String getCarLocation() {
		return carLocation;
	}

	public double getCarLatitude() {
		return carLatitude;
	}

	public double getCarLongitude() {
		return carLongitude;
	}

	public long getCarSandTime() {
		return carSandTime;
	}
	
}
