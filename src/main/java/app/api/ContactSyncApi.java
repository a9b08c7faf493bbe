package app.api;

import java.util.List;

/**
 * A CallbackSource. The add and delete calls both take blackJid and myJid, in opposite orders.
 */
public interface ContactSyncApi extends CallbackSource {
	public List<String> listBlacklist(String userId, int pageIndex, int pageLimit);
	public boolean addBlackAccount(String blackJid, String myJid);
	public boolean deleteBlackAccount(String myJid, String blackJid);
}
