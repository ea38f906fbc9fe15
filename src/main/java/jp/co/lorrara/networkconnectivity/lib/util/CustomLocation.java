/*
 * Holds a mutable snapshot of a platform Location (coordinates, accuracy, altitude, fix time,
 * bearing, speed, provider) together with a satellite count and a caller-supplied flag. The
 * Location constructor reads each value once, so later changes to the source Location are not
 * reflected here. Every field except the provider can be changed through its setter afterwards.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.location.Location;

/**
 * 位置情報ラッパークラス
 *
 */
public class CustomLocation {

	private double _latitude;
	private double _longitude;
	private double _accuracy;
	private double _altitude;
	private long _time;
	private double _bearing;
	private double _speed;
	private String _provider;
	private int _satelliteInView;
	private boolean _isLocationClient;

	public CustomLocation() {
		super();
		this._latitude = 0;
		this._longitude = 0;
		this._accuracy = 0;
		this._altitude = 0;
		this._time = 0;
		this._bearing = 0;
		this._speed = 0;
		this._provider = null;
		this._satelliteInView = 0;
		this._isLocationClient = false;
	}

	/**
	 * When location is null, no field is assigned, so every field keeps its Java default (zeros,
	 * false, null provider), the same state the no-argument constructor sets explicitly. In that
	 * case locationClientFlag is ignored as well.
	 */
	public CustomLocation(Location location, boolean locationClientFlag) {
		super();
		if (location != null) {
			this._latitude = location.getLatitude();
			this._longitude = location.getLongitude();
			this._accuracy = location.getAccuracy();
			this._altitude = location.getAltitude();
			this._time = location.getTime();
			this._bearing = location.getBearing();
			this._speed = location.getSpeed();
			this._provider = location.getProvider();
			this._isLocationClient = locationClientFlag;
			// Location gives no satellite count, so it starts at 0 and must be filled in later
			// through setSatelliteInView.
			this._satelliteInView = 0;
		}
	}

	public double getLatitude() {
		return _latitude;
	}

	public void setLatitude(double latitude) {
		this._latitude = latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setLongitude(double longitude) {
		this._longitude = longitude;
	}

	public double getAccuracy() {
		return _accuracy;
	}

	public void setAccuracy(double accuracy) {
		this._accuracy = accuracy;
	}

	public double getAltitude() {
		return _altitude;
	}

	public void setAltitude(double altitude) {
		this._altitude = altitude;
	}

	public long getTime() {
		return _time;
	}

	public void setTime(long time) {
		this._time = time;
	}

	public double getBearing() {
		return _bearing;
	}

	public void setBearing(double bearing) {
		this._bearing = bearing;
	}

	public double getSpeed() {
		return _speed;
	}

	public void setSpeed(double speed) {
		this._speed = speed;
	}

	/**
	 * There is no setter for the provider: it can only come from the Location constructor and
	 * stays null otherwise.
	 */
	public String getProvider() {
		return _provider;
	}

	public int getSatelliteInView() {
		return _satelliteInView;
	}

	public void setSatelliteInView(int satelliteInView) {
		this._satelliteInView = satelliteInView;
	}

	public boolean isLocationClient() {
		return _isLocationClient;
	}

	public void setLocationClient(boolean _isLocationClient) {
		this._isLocationClient = _isLocationClient;
	}

}
