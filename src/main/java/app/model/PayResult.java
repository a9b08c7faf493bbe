package app.model;

/**
 * Outcome of a store payment: code 1 with the zip url of the bought package and an optional
 * message, or code 0 with the server's error message.
 */
public class PayResult {
	public int resultCode = -1;
	public String errorMessage;
	public String imageZipUrl;
	public String message;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMsg() {
		return errorMessage;
	}

	public String getImageZipUrl() {
		return imageZipUrl;
	}

	public void setImageZipUrl(String imageZipUrl) {
		this.imageZipUrl = imageZipUrl;
	}

	public String getZipUrl() {
		return imageZipUrl;
	}

	public String getPayUrl() {
		return imageZipUrl;
	}

	public String getPicUrl() {
		return imageZipUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSuccessMessage() {
		return message;
	}

	public String getSuccessMsg() {
		return message;
	}

	public String getPromptMessage() {
		return message;
	}

	public String getDescription() {
		return message;
	}
}
