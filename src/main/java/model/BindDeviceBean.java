package model;

import app.model2.CheckResult;

/** The reply of binding this device to an account: the server's code and the device it recorded. */
public class BindDeviceBean extends CheckResult {

	public int getCode() {
		return resultCode;
	}
}
