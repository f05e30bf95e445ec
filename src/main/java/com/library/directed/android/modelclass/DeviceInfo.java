package com.library.directed.android.modelclass;

import android.graphics.Bitmap;

/*
 * This is generic class which describes the device common properties
 */
public class DeviceInfo {
	public String airId;
	public String assetId;
	public String carName;
	/**
	 * Every device starts with this brand unless a caller overrides it.
	 */
	public String brand="Directed";
	public String deviceId;
	public String flag;
	public Bitmap thumbnail;
	public byte[] thmb_array;
	public String longitude;
	public String latitude;
	public String address;
	public String loginId;
}
