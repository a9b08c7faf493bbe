package model;

import app.model2.ValidatePwdResult;

/**
 * The result of checking an account or signing in with a code: the sign-in result plus the
 * account, its country and how the account signs in (0 with a password, 1 with a code).
 */
public class ValidateResult extends ValidatePwdResult {

	private static final long serialVersionUID = 1L;

	public int code;
	public String account;
	public String userId;
	public String country;
	public int loginMode;

	public ValidateResult() {
	}

	/** The account check's answer for an id: its code, and the id as the account. */
	public ValidateResult(int code, String account) {
		this.code = code;
		this.account = account;
		this.userId = account;
	}

	/** The fields of a sign-in reply. */
	public ValidateResult(ValidatePwdResult result) {
		if (result == null) {
			return;
		}
		this.resultCode = result.resultCode;
		this.code = result.resultCode;
		this.errorMsg = result.errorMsg;
		this.orgId = result.orgId;
		this.passWord = result.passWord;
		this.phone = result.phone;
		this.email = result.email;
		this.reason = result.reason;
		this.selranoNo = result.selranoNo;
		this.account = result.selranoNo;
		this.userId = result.selranoNo;
		this.needAgree = result.needAgree;
		this.active = result.active;
		this.sipIp = result.sipIp;
		this.sipNum = result.sipNum;
		this.sipPwd = result.sipPwd;
		this.sipPort = result.sipPort;
		this.attempts = result.attempts;
		this.bgLocation = result.bgLocation;
		this.sipEnabled = result.sipEnabled;
		this.inRushHour = result.inRushHour;
		this.fqqLink = result.fqqLink;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public String getPassword() {
		return passWord;
	}
}
