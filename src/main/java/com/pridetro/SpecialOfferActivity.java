/*
 * Shows the current special offer fetched from the server and lets the user open its page in an
 * embedded WebView. onCreate wires the views and starts a ThreadPreLoader with mProgressHolder.
 * Its getMessagelist posts to the offer endpoint off the UI thread and keeps the raw body in
 * responseText. updateContent then parses that JSON on the main looper and fills the views and
 * strUrl, which the button uses.
 */
package com.pridetro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.android.ui.common.CustomWebViewClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SpecialOfferActivity extends BaseActivity {
	
	private final static String TAG = "SPECIAL_OFFER";

	TextView tvPoints;
	TextView tvSOfferTitle;
	TextView tvSOfferDescription;
	String strTitle;
	String strDescription;
	String strUrl;
	int points;
	WebView web;
	public String responseText;
	private Handler handler;
	private HttpResponse response;
	private HttpEntity entity;
	private ThreadPreLoader task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//initial declaration of Progress Holder
		mProgressHolder.initHolder(this, "Loading Special Offer ...");
		
		tvPoints = (TextView)findViewById(R.id.tvPoints);
		tvSOfferTitle = (TextView) findViewById(R.id.tvSOfferTitle);
		tvSOfferDescription = (TextView) findViewById(R.id.tvSOfferDescription);
		web = (WebView) findViewById(R.id.wvWebpage);
		ImageView btnLetsGo = (ImageView)findViewById(R.id.ivbtnLetsGo);
		btnLetsGo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// strUrl stays null until a response with result "ok" is parsed, so taps before
				// that, or after a failed load, do nothing.
				if (strUrl == null) return;
				mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				loginAccess = mPrefs.getInt("loginAccess", 0);
				// The login access value is appended as-is: a loginAccess of 42 adds "42" to the
				// end of strUrl, and a missing preference adds "0".
				String strCompleteUrl = strUrl + loginAccess;
				web.getSettings().setJavaScriptEnabled(true);
				web.getSettings().setBuiltInZoomControls(true);
				web.setWebChromeClient(new WebChromeClient());
				web.setWebViewClient(new CustomWebViewClient(SpecialOfferActivity.this));
				web.setVisibility(View.VISIBLE);					
				web.loadUrl(strCompleteUrl);
			}
		});
		
		// Bound to the main looper so updateContent can post view changes onto the UI thread.
		handler = new Handler(Looper.getMainLooper());
		task = new ThreadPreLoader(mProgressHolder);
		task.execute();
	}

	@Override
	public int getLayoutXML() {
		return R.layout.special_offer;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Initialized as a field, so it exists before onCreate calls initHolder on it.
	 */
	private ProgressHolder mProgressHolder = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {
			boolean status = true;
			try {

				mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				loginAccess = mPrefs.getInt("loginAccess", 0);
				HttpClient httpclient = new DefaultHttpClient();

				String url_src = AppConfig.strSitePrefix + "mobile/API/get_specialoffer.php";

				HttpPost httpPost = new HttpPost(url_src);

				// A POST with no body. The response body is read fully into responseText, and the
				// connection manager is shut down after each request.
				response = httpclient.execute(httpPost);
				entity = response.getEntity();
				responseText = EntityUtils.toString(entity);
				httpclient.getConnectionManager().shutdown();

			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
				// Any failure makes the method return false, so ThreadPreLoader takes its error
				// path and updateContent is not called.
				mStrErrorMsg = e.getMessage();
				status = false;
			}
			return status;
		}

		@Override
		public void updateContent() {
						
			handler.post(new Runnable(){
				@Override
				public void run() {
					try {
						
						JSONObject jObjRes = new JSONObject(responseText);
						
						String strResult = jObjRes.getString("result");						
						
						// Any other result leaves the views and strUrl unchanged. Missing keys or
						// malformed JSON throw, and the exception is only logged.
						if (strResult.equals("ok")) {
							
							JSONObject jObjOffer = jObjRes.getJSONObject("specialoffer");																										
							
							strTitle = jObjOffer.getString("title");
							tvSOfferTitle.setText(strTitle);
							
							points = jObjOffer.getInt("points");
							// A points value of 50 is shown as " 50 pts".
							tvPoints.setText(" " + points + " pts");
							
							strDescription = jObjOffer.getString("description");
							tvSOfferDescription.setText(strDescription);
							
							strUrl = jObjOffer.getString("url");
						}
						
					} catch (Exception e) {

						Log.d(TAG, e.getMessage(), e);
					}	

				}});
		}
	};
}
