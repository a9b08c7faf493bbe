package app.api;

import app.model2.ModuleInfo;

/**
 * A CallbackSource. getLatestVersion returns the latest app version's ModuleInfo for the given query.
 */
public interface ContactApi extends CallbackSource {
	public ModuleInfo getLatestVersion(String query);
}
