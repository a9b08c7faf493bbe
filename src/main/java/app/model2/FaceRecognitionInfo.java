/*
 * Carries one face check record: when it was taken and updated, the device and its version, two
 * coordinate pairs, the local photo path, a face-data address with its MD5, a match threshold, and
 * result codes for face and GPS positioning. Alias getters and setResultCode at the end map other
 * screens' names onto the same fields, so several methods read or write one value.
 */
package app.model2;

public class FaceRecognitionInfo {
	// 更新时间
	public String updateTime = "";
	// 轨迹URL
	public String trackerUrl = "";
	// 识别比率
	public Double threshold =-1.0;
	// 经度
	public double longitude = 0;
	// 纬度
	public double latitude = 0;
	// 设备ID
	public String deviceId = "";
	// 设备版本
	public String selranoVer = "";
	
	// 人脸定位
	public int faceCode = 0;
	// GPS定位
	public int gpsCode = 0;
	//拍照时间
	public String time = "";
	/**
	 * uuid starts empty; getId and getUuid both return it.
	 */
	public String uuid = "";
	//头像的本地路径
	public String photoFilePath = "";
	public String datMD5 = "";
	/**
	 * selranoNo has no getter or setter. It is read and written only through the field, and it
	 * appears in toString.
	 */
	public String selranoNo = "";
	/**
	 * A second coordinate pair kept apart from longitude and latitude. Both pairs default to 0, so
	 * a real 0,0 reading cannot be told from an unset one.
	 */
	public double googleLongitude = 0;
	public double googleLatitude = 0;
	/**
	 * Every String field starts as "" and threshold starts as -1.0. A fresh instance therefore
	 * prints no null until a setter stores one.
	 */
	public FaceRecognitionInfo() {
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTrackerUrl(String trackerUrl) {
		this.trackerUrl = trackerUrl;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSelranoVer() {
		return selranoVer;
	}

	public String getDatMD5() {
		return datMD5;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getFaceCode() {
		return faceCode;
	}

	public double getGoogleLatitude() {
		return googleLatitude;
	}

	public double getGoogleLongitude() {
		return googleLongitude;
	}

	public int getGpsCode() {
		return gpsCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPhotoFilePath() {
		return photoFilePath;
	}

	/**
	 * Returns the boxed Double. It is null after setThreshold(null), and unboxing it then throws
	 * NullPointerException.
	 */
	public Double getThreshold() {
		return threshold;
	}

	public String getTime() {
		return time;
	}

	public String getTrackerUrl() {
		return trackerUrl;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setSelranoVer(String selranoVer) {
		this.selranoVer = selranoVer;
	}

	public void setDatMD5(String datMD5) {
		this.datMD5 = datMD5;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFaceCode(int faceCode) {
		this.faceCode = faceCode;
	}

	public void setGoogleLatitude(double googleLatitude) {
		this.googleLatitude = googleLatitude;
	}

	public void setGoogleLongitude(double googleLongitude) {
		this.googleLongitude = googleLongitude;
	}

	public void setGpsCode(int gpsCode) {
		this.gpsCode = gpsCode;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPhotoFilePath(String photoFilePath) {
		this.photoFilePath = photoFilePath;
	}

	public void setThreshold(Double threshold) {
		this.threshold = threshold;
	}

	@Override
	public String toString() {
		return "FaceRecognitionInfo{" +
				"updateTime='" + updateTime + '\'' +
				", trackerUrl='" + trackerUrl + '\'' +
				", threshold=" + threshold +
				", longitude=" + longitude +
				", latitude=" + latitude +
				", deviceId='" + deviceId + '\'' +
				", selranoVer='" + selranoVer + '\'' +
				", faceCode=" + faceCode +
				", gpsCode=" + gpsCode +
				", time='" + time + '\'' +
				", uuid='" + uuid + '\'' +
				", photoFilePath='" + photoFilePath + '\'' +
				", datMD5='" + datMD5 + '\'' +
				", selranoNo='" + selranoNo + '\'' +
				", googleLongitude=" + googleLongitude +
				", googleLatitude=" + googleLatitude +
				'}';
	}

	/*
	 * The names the attendance screens use: the record id is uuid, the photo photoFilePath, the
	 * face model's url trackerUrl, its md5 datMD5, its threshold threshold and the result faceCode.
	 */
	public String getId() {
		// Returns the same uuid as getUuid.
		return uuid;
	}

	public String getImagePath() {
		return photoFilePath;
	}

	/**
	 * Returns the whole photoFilePath, the same as getImagePath and getPhotoFilePath; no file name
	 * is split off.
	 */
	public String getPhotoFileName() {
		return photoFilePath;
	}

	/**
	 * getFileUrl and getFaceInfo both return trackerUrl.
	 */
	public String getFileUrl() {
		return trackerUrl;
	}

	public String getMd5() {
		return datMD5;
	}

	public Double getFaceThreshold() {
		return threshold;
	}

	/**
	 * getCode and getFaceCode return faceCode, which setResultCode also writes.
	 */
	public int getCode() {
		return faceCode;
	}

	/*
	 * The web page's names: the check's result code is faceCode and the face data trackerUrl.
	 */
	public void setResultCode(int resultCode) {
		// Overwrites faceCode, so a result code replaces any value set through setFaceCode.
		this.faceCode = resultCode;
	}

	public String getFaceInfo() {
		return trackerUrl;
	}
}
