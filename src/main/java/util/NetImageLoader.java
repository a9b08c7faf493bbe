package util;

import app.util.ImageUtils;

/** Avatar loading under the name NetImageLoader; see app.util.ImageUtils. */
public class NetImageLoader extends ImageUtils {
	public static final String avatarDir = accountImgDir;
}
