package app.api;

import java.util.List;

import app.model2.ConfigOptions;

/**
 * A CallbackSource. saveOrUpdateSetting takes a ConfigOptions and a List of Strings.
 */
public interface ProfileApi extends CallbackSource {
	public ConfigOptions getMySetting(String jid,String date);
	public String setNeedSafeLogin(String jid, int value);
	public String saveOrUpdateSetting(String jid, ConfigOptions settings,
			List<String> changeList);
}
