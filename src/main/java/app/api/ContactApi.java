package app.api;

import app.model2.ModuleInfo;

/**
 * A CallbackSource. findContact returns a ModuleInfo for the given userId.
 */
public interface ContactApi extends CallbackSource {
	public ModuleInfo findContact(String userId);
}
