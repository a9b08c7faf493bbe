/*
 * Turns a hex string into bytes, passes them to the native FcodeDec library's FxCodeDec, and
 * decodes the returned message bytes as UTF-8 text. decCode is the entry point; the private
 * helpers convert between bytes and lowercase hex.
 */
package com.raltarel.fcodedec;

import com.raltarel.fxcode.FxCodeBean;

import java.nio.charset.Charset;

public class FcodeDec {
	static {
		System.loadLibrary("FcodeDec");
	}
	public static final int plaintextAllowed = 1;
	public static native FxCodeBean FxCodeDec(byte[] cfString, int strlen, int nisnamelen);
	/**
	 * Writes each byte as two lowercase hex digits, masking negatives with 0xff, so -1 becomes ff
	 * and 10 becomes 0a.
	 */
	private static String byteArrayToString(byte[] byteArray) 
	{ 
		String strDigest = ""; 
		try { 
		for (int i = 0; i < byteArray.length; i++) 
		{ 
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
	
	public static String decCode(String cfString) throws Exception {
		String retstring = null;
		byte cfStringbyte[] = hexStringToByteArray(cfString);
		// Two hex digits make one byte, so a 2048-character string (1024 bytes) is the largest
		// accepted.
		int len = cfString.length() / 2;
        if (0 != cfString.length() % 2 || len > 1024)
        {
            throw new Exception("Size Error");
        }
        
        // The plaintextAllowed constant is passed in the nisnamelen slot of the native call.
        byte[] returnStr = FxCodeDec(cfStringbyte, cfStringbyte.length, plaintextAllowed).getMessage();
		
		retstring = new String(returnStr, Charset.forName("UTF-8"));
		
		return retstring;
		
	}
	private static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // High digit shifted four bits plus low digit: "7f" gives 7*16+15 = 127, and "ff"
	        // gives 255, which the byte cast turns into -1.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}

}
