/*
 * Shared constants: the service base address CeoParser posts to, a retry count and interval, and
 * the shared-preferences name.
 */
package com.artifex.net.comm;

public class Constant {
	//WS
	public final static String 				CEO_SERVER_NAME				="http://ceodoc.example/iapps/CeoDoc/Home/";

	/**重试次数**/
	public static  final int					   RETRY_TIMES		                 = 3;
	//连接的时间间隔
	public static  final int					   RETRY_INVERNAL                 = 2000;
	
	public static final String CEO_SHAREDPREFERENCE_NAME = "ceodoc";
	
}
