package app.api;

import java.util.List;

/**
 * A CallbackSource. The two boolean checks both take sysno and contactId.
 */
public interface ContactSyncApi extends CallbackSource {
	public List<String> listContactIds(String account, int pageSize, int range);
	public boolean isContactSynced(String sysno, String contactId);
	public boolean isContactBlocked(String sysno, String contactId);
}
