package app.api;

import java.util.List;

/**
 * A CallbackSource. The two boolean checks both take blackJid and myJid, in opposite orders.
 */
public interface ContactSyncApi extends CallbackSource {
	public List<String> listContactIds(String userId, int pageIndex, int pageLimit);
	public boolean isContactSynced(String blackJid, String myJid);
	public boolean isContactBlocked(String myJid, String blackJid);
}
