/*
 * Loads the native FxToken library and declares its token generator, which returns an FxTokenModel
 * for a user, device, time and key.
 */
package com.raltarel.fxtoken;

public class FxTokenCli {
	static {
        System.loadLibrary("FxToken");
    }
	public static native FxTokenModel FxToken_Cli_GenerateToken(String iszUserId, String iszDeviceId, 
			long timeValue, int ikey, int iMaxValidKeyValue, int iTokenBase, int iTokenLen);
}
