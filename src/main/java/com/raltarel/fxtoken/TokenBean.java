package com.raltarel.fxtoken;

/**
 * Token seed returned by the OAuth token service: result flag, the device (open id) the token is
 * bound to and the first key; -1 means no key was sent.
 */
public class TokenBean {
	private int result;
	private String deviceId;
	private int key1St = -1;
	private int sms;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getKey1St() {
		return key1St;
	}

	public void setKey1St(int key1St) {
		this.key1St = key1St;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}
}
