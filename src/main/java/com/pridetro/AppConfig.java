/*
 * Static settings: a debug flag fixed to false, a site URL prefix set in a static initializer, and
 * two error codes.
 */
package com.pridetro;

public class AppConfig {

	public final static boolean debugging = false;
	public static String strSitePrefix = "";
	
	enum ErrorCode
	{
		ERROR_PARSE_MESSAGE, 
		ERROR_NETWORK_FAIL
	}
	
	static
	{
		strSitePrefix = "http://www.giveaway-site.example/";
	}
	
}
