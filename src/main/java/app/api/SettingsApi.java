/*
 * Declares one call returning the public-service sort list as CountedLabel entries.
 */
package app.api;

import java.util.List;

import app.model2.CountedLabel;

public interface SettingsApi extends CallbackSource {
	public List<CountedLabel> getPublicSrvSort();
}
