/*
 * A blank-string test and a server reachability probe with 5-second timeouts.
 */
package com.talleria.connect;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class Utils {

	public static boolean testEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 1 = the RewardHub server answers, 2 = it could not be reached, 0 = no network.
	 */
	public static int testConnection() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.rewardhub.example/").openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			// Any answered status, even an error code, returns 1. A failed name lookup returns 0,
			// and any other I/O failure or timeout returns 2.
			c.getResponseCode();
			c.disconnect();
			return 1;
		} catch (UnknownHostException e) {
			return 0;
		} catch (IOException e) {
			return 2;
		}
	}
}
