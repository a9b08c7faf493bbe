package app.model2;

/**
 * Reply of account/bindDevice: the result code and the device the account is bound to.
 */
public class CheckResult {
	public int resultCode;
	public String username;
	public String deviceUUID;
	public String osName;
	public String osVersion;
	public String deviceModel;
	public String source;
	public String selranoVersion;
	public String errorMsg;

	public int getCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSelranoVersion() {
		return selranoVersion;
	}

	public void setSelranoVersion(String selranoVersion) {
		this.selranoVersion = selranoVersion;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
