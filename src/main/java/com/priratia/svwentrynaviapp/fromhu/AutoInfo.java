/*
 * Holds one snapshot of a vehicle: its name, location text, latitude, longitude and update time.
 * The constructor stores all five values and logs them at debug level. The getters only read the
 * values back, and nothing changes them after construction.
 */
package com.priratia.svwentrynaviapp.fromhu;

import com.priratia.svwentrynaviapp.log.Logger;

import java.io.Serializable;

public class AutoInfo implements Serializable {
	private String autoName; //车名
	private String autoLocation; // 汽车当前的位置
	private double autoLatitude; //汽车点的纬度
	private  double autoLongitude;//汽车点的经度
	private long autoTime; // 更新时间
	

	/**
	 * Values are stored exactly as given, with no null or range checks. The log line joins them
	 * with string concatenation, so a null name or location prints as "null".
	 */
	public AutoInfo(String autoName, String autoLocation, double autoLatitude,double autoLongitude, long autoTime) {
		super();
		this.autoName = autoName;
		this.autoLocation = autoLocation;
		this.autoLatitude = autoLatitude;
		this.autoLongitude = autoLongitude;
		this.autoTime = autoTime;
		Logger.d("AutoInformation", autoName + " " + autoLocation + " " + autoLatitude + " " + autoLongitude + " " + autoTime);
	}

	public String getAutoName() {
		return autoName;
	}

	public String getAutoLocation() {
		return autoLocation;
	}

	public double getAutoLongitude() {
		return autoLongitude;
	}

	public double getAutoLatitude() {
		return autoLatitude;
	}

	public long getAutoTime() {
		return autoTime;
	}
	
}
