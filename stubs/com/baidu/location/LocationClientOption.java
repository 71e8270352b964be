package com.baidu.location;

/** Stand-in for the Baidu location SDK (not the real SDK): the options are kept and not used. */
public class LocationClientOption {
	String prodName;
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
