/*
 * Passes text, with a fixed device id and fixed type codes, to the native FcodeEnc library's
 * FxCodeEnc. It returns the resulting message bytes as a lowercase hex string. encCode checks the
 * length first, and byteArrayToString does the hex conversion.
 */
package com.raltarel.fcodeenc;

import android.util.Log;
import com.raltarel.fxcode.FxCodeBean;

import logging.Logger;

public class FcodeEnc {
	
	public static final int packtype = 0;
	public static final int ercotype = 1;
	public static final int crytype = 2;
	public static final int metaType = 2;

    public static final String DEVID = "ABC91B1E-DFDC-426D-81B2-9D4CBE221E7D";
    /**
     * Upper bound on text.length() checked by encCode; this counts UTF-16 chars, not encoded
     * bytes.
     */
    public static int MAXTEXTLEN = 1015;
	
	static {
		System.loadLibrary("FcodeEnc");
	}
	public static native FxCodeBean FxCodeEnc(String devid, String text, int strlen, 
			int crytype, int devcodetype,int ercotype, int metaType);
	private static String byteArrayToString(byte[] byteArray) 
	{ 
		String strDigest = ""; 
		try { 
		for (int i = 0; i < byteArray.length; i++) 
		{ 
				// Masking with 0xff maps negative bytes to 128..255, so -1 prints as ff rather
				// than a sign-extended value.
				int bytei = byteArray[i]; 
				if(bytei<0) 
				bytei = byteArray[i]&0xff; 

				if (bytei < 16) 
				{ 
				strDigest += "0" + Integer.toHexString(bytei); 
				} 
				else 
				{ 
				strDigest += Integer.toHexString(bytei); 
				} 
		} 
		return strDigest; 
		} 
		catch (Exception e) { 
		e.printStackTrace(); 
		} 
		return strDigest; 
	} 

	public static String encCode(String text) throws Exception {
		Logger.log(Log.DEBUG,"lij ------fcode  enccode  start----");
        int strlen = text.length();
        if (strlen > MAXTEXTLEN)
        {
            throw new Exception("Size Error");
        }
		
		// The arguments follow the native parameter order, so packtype fills the devcodetype slot.
		byte[] returnStr = FxCodeEnc(DEVID, text, strlen, crytype, packtype, ercotype, metaType).getMessage();
		// The hex form doubles the length: a 10-byte message becomes 20 characters.
		return byteArrayToString(returnStr);
	}
}
