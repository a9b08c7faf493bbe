package app.api;

import java.util.List;

import app.model2.ConfigOptions;

/**
 * A CallbackSource. updateProfile takes a ConfigOptions and a List of Strings.
 */
public interface ProfileApi extends CallbackSource {
	public ConfigOptions findProfile(String userId,String icon_name);
	public String getProfileField(String profilePath, int userRole);
	public String updateProfile(String userId, ConfigOptions userSex,
			List<String> userName);
}
