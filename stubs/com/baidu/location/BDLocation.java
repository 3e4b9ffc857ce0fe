/*
 * Stands in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
 * one located result, filled by LocationClient from Android's LocationManager and Geocoder.
 */
package com.baidu.location;

/**
 * 一次定位的结果。定位失败时经纬度为0，省市区为null
 */
public class BDLocation {

	/** GPS定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;
	/** 系统（其他来源）定位结果 */
	public static final int TypeOffLineLocation = 66;

	int locType;
	double latitude;
	double longitude;
	String province;
	String city;
	String district;
	String coorType;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** 坐标系：设备给出的是WGS-84坐标，不做转换 */
	public String getCoorType() {
		return coorType;
	}
}
