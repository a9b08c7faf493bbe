/*
 * Plain holder for a native token result: a return code, a numeric token and a string token. It is
 * filled either by the three-argument constructor or by the setters. TokenUtil reads the numeric
 * value or the string, depending on its mode.
 */
package com.raltarel.fxtoken;

public class FxTokenModel {
	private int retValue;

	private int tokenValue;

	private String tokenString;
	
	public FxTokenModel() {
		super();
	}
	public int getRetValue() {
		return retValue;
	}

	public String getTokenString() {
		return tokenString;
	}

	public int getTokenValue() {
		return tokenValue;
	}

	public void setRetValue(int retValue) {
		this.retValue = retValue;
	}

	public void setTokenString(String tokenString) {
		this.tokenString = tokenString;
	}

	public void setTokenValue(int tokenValue) {
		this.tokenValue = tokenValue;
	}

	public FxTokenModel(int retValue,int tokenValue, String tokenString) {
		super();
		this.retValue = retValue;
		this.tokenValue = tokenValue;
		this.tokenString = tokenString;
	}
}
