package app.model2;

/**
 * Conference call limit of the user: the grade (vcgrade; -1 when unknown), the total amount and
 * what is left of it, as the ptt limit query returns them.
 */
public class CallLimitInfo {
	public int status;
	public String total;
	public String used;

	public CallLimitInfo(int status) {
		this.status = status;
	}

	public CallLimitInfo(int status, String total, String used) {
		this.status = status;
		this.total = total;
		this.used = used;
	}

	public int getStatus() {
		return status;
	}

	public int getLevel() {
		return status;
	}

	public int getCallStatus() {
		return status;
	}

	public String getTotal() {
		return total;
	}

	public String getApplyCost() {
		return total;
	}

	public String getUsed() {
		return used;
	}

	public String getBalance() {
		return used;
	}

	public String getMonthlyLimit() {
		return total;
	}

	public String getMonthlyFee() {
		return used;
	}
}
