package api.bridge;

import app.account2.ReportParser;
import app.api.CallbackSource;
import app.api.VerificationApi;

/** Facade over the report service: a report of chat messages with its evidence pictures. */
public class CredentialChecker {
	public boolean report(CallbackSource.ResultListener listener, String defendant, String[] messageIds,
										  String prosecutor, String[] pictureIds, String reason) {
		VerificationApi api = new ReportParser();
		api.setListener(listener);
		return api.report(defendant, messageIds, prosecutor, pictureIds, reason);
	}
}
