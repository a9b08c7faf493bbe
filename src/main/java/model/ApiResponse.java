package model;

import java.io.Serializable;

/**
 * The reply of a "send a code" request: the server's status (1 sent, 0 not sent, -1 failed, -3
 * too often) and the seconds to wait before asking again.
 */
public class ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;
	public int timeout;

	public ApiResponse() {
	}

	public ApiResponse(int code, int timeout) {
		this.code = code;
		this.timeout = timeout;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getStatus() {
		return code;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
