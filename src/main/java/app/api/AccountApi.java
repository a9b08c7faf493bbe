package app.api;

import app.model2.CodeTitleInfo;

/**
 * A CallbackSource. getLatestBackupMsg returns the latest chat backup (url and date) for userId.
 */
public interface AccountApi extends CallbackSource {
	public CodeTitleInfo getLatestBackupMsg(String userId);
}
