package app.model2;

import app.message.BaseMsg;
import java.io.Serializable;

public class AccountHolder implements Serializable {
	/**
	 * Fixed at 1. Writing an instance also requires the object in account to be serializable.
	 */
	private static final long serialVersionUID = 1L;
	public String accountId;
	public BaseMsg account;

	public String getAccountId() {
		return this.accountId;
	}

	public BaseMsg getAccount() {
		return this.account;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccount(BaseMsg account) {
		this.account = account;
	}

	/*
	 * A shared article: the sharer's comment is accountId and the shared message account.
	 */
	public String getComment() {
		return accountId;
	}

	public BaseMsg getLink() {
		return account;
	}
}
