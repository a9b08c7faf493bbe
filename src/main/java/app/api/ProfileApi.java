package app.api;

import java.util.List;

import app.model2.ConfigOptions;

/**
 * A CallbackSource. updateProfile takes a ConfigOptions and a List of Strings.
 */
public interface ProfileApi extends CallbackSource {
	public ConfigOptions findProfile(String jid,String decodePassword);
	public String getProfileField(String jid, int value);
	public String updateProfile(String jid, ConfigOptions settings,
			List<String> changeList);
}
