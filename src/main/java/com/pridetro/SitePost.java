/*
 * Sends a form-encoded POST to a page under the site's mobile/API path and returns the reply body
 * as text. The callers shown all run it from a ProgressHolder background step.
 */
package com.pridetro;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** Form POST of name/value pairs to the site's mobile/API/<page>; returns the reply body. */
class SitePost {

	static String post(String page, String... pairs) throws Exception {
		HttpPost httpPost = new HttpPost(AppConfig.strSitePrefix + "mobile/API/" + page);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Pairs are read two at a time; for example, email, a, password, b gives two fields. An
		// odd count runs past the end of the array.
		for (int i = 0; i < pairs.length; i += 2)
			nameValuePairs.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		// The body is returned whatever the HTTP status.
		return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity());
	}
}
