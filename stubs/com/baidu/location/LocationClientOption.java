/*
 * Stands in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
 * the options LocationClient reads (poll interval, GPS on/off, whether an address is wanted).
 */
package com.baidu.location;

/**
 * 定位参数
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	int scanSpan;
	String coorType = "gcj02";
	String addrType;
	boolean isNeedAddress;
	boolean openGps;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** 定位间隔（毫秒），小于1000时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** 期望的坐标系；设备坐标不做转换，结果的getCoorType()给出实际坐标系 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** "all"表示需要地址信息 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** false时不使用GPS的定位结果 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	boolean needAddress() {
		return isNeedAddress || "all".equals(addrType);
	}
}
