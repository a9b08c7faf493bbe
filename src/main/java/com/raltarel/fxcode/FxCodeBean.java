package com.raltarel.fxcode;

/**
 * Result of the native F-code encoder/decoder: the produced bytes (UTF-8 text for a decoded code)
 * and its result code.
 */
public class FxCodeBean {
	public int result;
	public byte[] message;

	public FxCodeBean() {
	}

	public FxCodeBean(int result, byte[] message) {
		this.result = result;
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public byte[] getMessage() {
		return message;
	}
}
