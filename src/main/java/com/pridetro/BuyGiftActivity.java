/*
 * Shows the gift cards the user can buy and opens a merchant screen for the card tapped. onCreate
 * checks the network, and when online, connection() starts a ThreadPreLoader with mProgressHolder.
 * Its getMessagelist posts the stored user id and parses the XML reply into the parallel brand and
 * id arrays and the points text. updateContent then posts to the main thread to store the points,
 * show them and fill the list. The points shown also come from the "points" preference, which
 * updateContent writes and onRestart reads back.
 */
package com.pridetro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BuyGiftActivity extends BaseActivity {

	private String TAG = "BUYGIFT";

	public SharedPreferences prefs;

	/**
	 * Brand names for the list rows; index i matches id[i], and both arrays are sized from the
	 * number of card elements in the reply.
	 */
	public String[] brand;

	public String[] id;

	/**
	 * Text of the last points element in the reply; it stays null if no reply had one, and then
	 * the parse in updateContent fails and is logged.
	 */
	public String points;

	/**
	 * Static, so every instance shares it, and each load replaces it with the card elements of the
	 * latest reply.
	 */
	public static NodeList nodelist;

	public static NodeList pointlist;

	public ListView l1;

	public ImageView logout;

	private int points_int;

	private Handler handler;

	private ThreadPreLoader task;

	private HttpResponse response;

	private HttpEntity entity;

	public String responseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mProgressHolder is set by a field initializer, so it already exists when onCreate runs
		// and can be set up here.
		mProgressHolder.initHolder(this, "Loading cards...");

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		points_int =  prefs.getInt("points", 0);
		// Zero and negative stored values both show as 0; for example, a stored -5 shows "  0".
		if (points_int > 0) {
			mTvPoints.setText("  " + points_int);
		}
		else {
			mTvPoints.setText("  0");
		}
		
		l1 = (ListView) findViewById(R.id.ListView01);
		logout = (ImageView) findViewById(R.id.logout);
		l1.setScrollbarFadingEnabled(false);
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

		boolean connected = false;
		// Counts as online only when an active network exists and is both available and connected;
		// otherwise no fetch starts and the list stays empty.
		if (!(networkInfo != null && networkInfo.isAvailable()
				      && networkInfo.isConnected())) {
			connected = false;
		} else {
			connected = true;
		}

		if (connected) {
			connection();
		} else {
			logout.setVisibility(View.GONE);
			Toast toast = Toast.makeText(
					this,
					"Failed to connect to internet. Check internet connection!",
					Toast.LENGTH_LONG);
			toast.show();

		}

	}

	private ProgressHolder mProgressHolder = new ProgressHolder() {

		public boolean getMessagelist() {
			try {

				prefs = PreferenceManager.getDefaultSharedPreferences(BuyGiftActivity.this.mContext);
				// The stored login id is sent as user_id, and it is 0 when none is saved.
				loginAccess = prefs.getInt("loginAccess", 0);

				HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix+"mobile/API/get_cards.php";
				HttpPost httppost = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair("user_id", ""
						+ loginAccess));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httppost);
				entity = response.getEntity();
				responseText = EntityUtils.toString(entity);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				try {
					// refuse DOCTYPE declarations so no external entity is resolved
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					Log.d(TAG, e.getMessage(), e);
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(new StringReader(
						responseText)));
				doc.getDocumentElement().normalize();

				nodelist = doc.getElementsByTagName("card");
				brand = new String[nodelist.getLength()];
				id = new String[nodelist.getLength()];

				// Each card needs id and brand child elements with a text child; if one is
				// missing, the cast or item(0) call throws, the catch below sets mStrErrorMsg, and
				// the method returns false.
				for (int i = 0; i < nodelist.getLength(); i++) {

					Node node = nodelist.item(i);
					Element fstElement = (Element) node;

					NodeList nameList = fstElement.getElementsByTagName("id");
					Element nameElement = (Element) nameList.item(0);
					nameList = nameElement.getChildNodes();
					id[i] = nameList.item(0).getNodeValue();

					nameList = fstElement.getElementsByTagName("brand");
					nameElement = (Element) nameList.item(0);
					nameList = nameElement.getChildNodes();
					// Joining with "" turns a null node value into the text "null" instead of
					// leaving a null row label.
					brand[i] = "" + nameList.item(0).getNodeValue();

				}

				// If the reply has several points elements, each overwrites points, so the last
				// one wins.
				pointlist = doc.getElementsByTagName("points");

				for (int i = 0; i < pointlist.getLength(); i++) {

					Node node = pointlist.item(i);
					Element fstElement = (Element) node;

					points = fstElement.getChildNodes().item(0).getNodeValue();
				}

				return true;
			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
				mStrErrorMsg = e.getMessage();
			}
			return false;
		}

		public void updateContent() {
			handler.post(new Runnable() {
				public void run() {
					try {
						// The points come from the text of the reply's points element. If that fails,
						// the stored points stay unchanged and the list is still filled.
						int points = Integer.parseInt("" + BuyGiftActivity.this.points);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BuyGiftActivity.this);
						prefs.edit().putInt("points", points).commit();
				        mTvPoints.setText(" "+points);
					}
					catch(NumberFormatException e) {
						Log.d(TAG, e.getMessage(), e);
					}
				
					// Rows show brand in server order; position below is the row position used to look
					// up the card id.
					l1.setAdapter(new ArrayAdapter(BuyGiftActivity.this,
							android.R.layout.simple_list_item_1, brand));
					l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long rowId) {
							Intent i = new Intent(BuyGiftActivity.this,
									__MerchantActivity.class);
							// position indexes id because the adapter was built from brand, whose
							// order matches id.
							i.putExtra("ID", id[position]);
							System.out.println("" + id[position]);
							startActivity(i);

						}
					});
				}
			});
		}
	};

	public void connection() {
		task = new ThreadPreLoader(mProgressHolder);
		// handler is set before execute, so it exists by the time updateContent posts to it; it
		// targets the main looper so the list and text views change on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		task.execute();

	}

	 @Override
	    public int getLayoutXML() {
	    	return R.layout.buy_gifts;
	    }

	@Override
	    protected void onRestart() {
	          super.onRestart();
	          // Refreshes the shown points from the preference on return to this screen, because
	          // updateContent or another screen may have changed it.
	          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	          int point_value = prefs.getInt("points", 0);
	          mTvPoints.setText(""+point_value);
	    }

}
