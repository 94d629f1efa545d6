/*
 * Shows one gift card's denominations, lets the user pick a denomination and a quantity, and posts
 * a purchase request. onCreate reads the card id from the intent and, when a network is up, starts
 * a background load. The mProgressHolder callbacks fetch the card XML, fill deno_value and
 * deno_points from it, and show either the active or the "na_" image for each of the four
 * denominations. Clicking a denomination sets deno_index and runs cardClickExecution, which checks
 * the stored point balance and, after the user confirms, runs ThreadPreLoader_token to post the
 * purchase. updatecontent_token then reads the "points~status" reply, saves the new balance and
 * closes the activity once the user confirms.
 */
package com.pridetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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

public class __MerchantActivity extends BaseActivity {
	private ThreadPreLoader task;
	private ThreadPreLoader_token task_token;
	private HttpEntity entity_token;
	private HttpResponse response_token;
	private HttpEntity entity;
	private HttpResponse response;
	private Handler handler;
	private Handler handler_token;
	public ImageView five,ten,twenty_five,fifty,na_five,na_ten,na_twenty_five,na_fifty;
	public int five_token,ten_token,twenty_five_token,fifty_token;
	public ImageView minus,plus,logout;
	public TextView quantity;
	public int card_count=1;
	/**
	 * One slot per denomination, in the order 5, 10, 25, 50. A value of 1 marks that denomination
	 * as available; the listeners and updateContent test for exactly 1.
	 */
	public int[] deno_value = new int[4];
	/**
	 * Sent to the server as the chosen denomination: deno_index 2 posts "25".
	 */
	public int[] deno_value_for_server = new int[]{5,10,25,50};
	/**
	 * Points cost of a single card at each denomination, filled from the card XML. The total shown
	 * is this cost times card_count.
	 */
	public int[] deno_points = new int[4];
	private String id,card_id,brand,description;
	private String responseText,responseText_token;
	public TextView points_need;

	/**
	 * Selected denomination, used as the index into all three arrays. updateContent sets it to the
	 * first available denomination.
	 */
	private int deno_index=0;
	private SharedPreferences prefs;
	/**
	 * Balance read once in onCreate. After a purchase the new balance goes to prefs and
	 * points_txt, but this field is not updated.
	 */
	private int points_int;
	public TextView points_txt,ribbin;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		five = (ImageView) findViewById(R.id.five);
		ten = (ImageView) findViewById(R.id.ten);
		twenty_five = (ImageView) findViewById(R.id.twenty_five);
		fifty = (ImageView) findViewById(R.id.fifty);
		na_five = (ImageView) findViewById(R.id.na_five);
		na_ten = (ImageView) findViewById(R.id.na_ten);
		na_twenty_five = (ImageView) findViewById(R.id.na_twenty_five);
		na_fifty = (ImageView) findViewById(R.id.na_fifty);
		minus = (ImageView) findViewById(R.id.minus);
		plus = (ImageView) findViewById(R.id.plus);
		logout = (ImageView) findViewById(R.id.logout);
		quantity = (TextView) findViewById(R.id.quantity);
		points_need = (TextView) findViewById(R.id.points_need);
		points_txt = (TextView) findViewById(R.id.points_txt);
		ribbin = (TextView) findViewById(R.id.ribbin);

		//progress dialog spinner
		mProgressHolder.initHolder(this, "Buying Card...");

		try {		    
		    // Without extras, id stays null, and id+"" in both requests then sends the text
		    // "null".
		    Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		        id = extras.getString("ID");
		        System.out.println("ID is : - "+id);
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		
		// check internet connection
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();  
		// Treated as online only when an active network exists, is available and is connected.
		boolean connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
		if (connected==true) 
		{
			connection();
		}
		else
		{
			// With no connection, no card details load, so deno_value and deno_points stay all
			// zero.
			logout.setVisibility(View.GONE);
			Toast.makeText(this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_LONG).show();
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 0 when no balance has been stored yet.
		points_int = prefs.getInt("points", 0);

		quantity.setText("1");

		plus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				card_count++;
				quantity.setText(""+card_count);
				
				// Only the selected denomination is repriced, and only if it is available. With
				// deno_points[2]=300 and a count going from 2 to 3, the text becomes 900.
				if(deno_value[0]==1 && deno_index==0){
				points_need.setText(""+deno_points[0]*card_count);
				}
				if(deno_value[1]==1 && deno_index==1){
				points_need.setText(""+deno_points[1]*card_count);
				}
				if(deno_value[2]==1 && deno_index==2){
				points_need.setText(""+deno_points[2]*card_count);
				}
				if(deno_value[3]==1 && deno_index==3){
				points_need.setText(""+deno_points[3]*card_count);
				}
			}
		});		

		minus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The count never drops below 1: pressing minus at 1 leaves it at 1.
				if(card_count==1) 
				{
				}
				else
				{
					card_count--;
				}
				if(card_count==-1) 
				{
					card_count++;
					card_count++;
				}
				quantity.setText(""+card_count);

				if(deno_value[0]==1 && deno_index==0){
				points_need.setText(""+deno_points[0]*card_count);
				}
				if(deno_value[1]==1 && deno_index==1){
				points_need.setText(""+deno_points[1]*card_count);
				}
				if(deno_value[2]==1 && deno_index==2){
				points_need.setText(""+deno_points[2]*card_count);
				}
				if(deno_value[3]==1 && deno_index==3){
				points_need.setText(""+deno_points[3]*card_count);
				}
			}
		});


		five.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				deno_index=0;
				points_need.setText(""+deno_points[3]*card_count);
				// cardClickExecution rewrites points_need from deno_index, so the text ends up as
				// deno_points[0]*card_count.
				cardClickExecution();
			}
		});

		ten.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				deno_index=1;
				cardClickExecution();
			}
		});

		twenty_five.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				deno_index=2;
				cardClickExecution();
			}
		});

		fifty.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				deno_index=3;
				cardClickExecution();
			}
		});
	}
	
	/**
	 * Shows the total for the selected denomination, then checks the balance in two stages. The
	 * first check uses the price of one card; the check on "Yes" uses price times quantity. With
	 * deno_points[1]=200, card_count=3 and points_int=500, the first check passes (500 >= 200),
	 * but "Yes" computes 600 and shows the not-enough-points dialog instead of buying.
	 */
	private void cardClickExecution(){
		
		points_need.setText(""+deno_points[deno_index]*card_count);
		
		if(points_int>=deno_points[deno_index])
		{
			try
			{
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(__MerchantActivity.this);
				alt_bld.setMessage("Are you sure want to buy this card")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() 
								{
									public void onClick(final DialogInterface dialog, final int id) 
									{
										if(points_int>=deno_points[deno_index]*card_count)
										{
											loading();
										}
										else
										{
											pointNeededAlertMsg();
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() 
								{
									public void onClick(final DialogInterface dialog, final int id)
									{
										dialog.cancel();
									}
								});
				final AlertDialog alert = alt_bld.create();
				// The title shows the full cost for the current quantity, not the single-card
				// price.
				alert.setTitle("Points Needed : -  "+deno_points[deno_index]*card_count);
				alert.show();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			pointNeededAlertMsg();
		}
	
	}
	
	/**
	 * Informational dialog; its "Ok" button has no action beyond closing the dialog.
	 */
	private void pointNeededAlertMsg(){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(__MerchantActivity.this);
		alt_bld.setMessage("Sorry, you do not have enough points to buy this card.")
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(final DialogInterface dialog, final int id) 
							{
							}
						});
				
		final AlertDialog alert = alt_bld.create();
				
		alert.setTitle("Not Enough Points");
		alert.show();
	}
	
	/**
	 * handler_token is created before execute, so it already exists when onPostExecute calls
	 * updatecontent_token.
	 */
	private void loading()
	{
		task_token = new ThreadPreLoader_token(this);
		handler_token = new Handler(Looper.getMainLooper());
		task_token.execute();
	}

	/**
	 * Runs on the background thread. It posts the purchase and stores the raw reply body in
	 * responseText_token. It returns true for any HTTP response, whatever its status code, and
	 * false only when an IOException or one of its subclasses is thrown.
	 */
	private boolean getMessagelist_token() 
	{
		try 
		{
			HttpClient httpclient = new DefaultHttpClient();
			String url_src = AppConfig.strSitePrefix+"mobile/API/buy_card.php"; 
			HttpPost httpPost = new HttpPost(url_src);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			//Access.....'Login Access'
			prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// The stored login id becomes user_id. If none is stored, the value sent is "0".
			loginAccess = prefs.getInt("loginAccess", 0);
			nameValuePairs.add(new BasicNameValuePair("user_id", ""+loginAccess));
			nameValuePairs.add(new BasicNameValuePair("card_id", id+""));
			// Maps the selected index to the server's denomination value, for example deno_index 3
			// posts "50".
			nameValuePairs.add(new BasicNameValuePair("deno_value", deno_value_for_server[deno_index]+""));
			// Quantity is taken from the TextView text, which the plus and minus listeners keep
			// equal to card_count.
			nameValuePairs.add(new BasicNameValuePair("quantity", quantity.getText()+""));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response_token = httpclient.execute(httpPost);
			entity_token = response_token.getEntity();

			responseText_token = EntityUtils.toString(entity_token);
			
			if(responseText_token=="")
			{
				System.out.println("just for testing++++++++++++++");
			}
			return true;

		} //end try
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Reached only after a caught exception. doInBackground then blanks responseText_token,
		// which leads to the error dialog.
		return false;
	}

	
	/**
	 * Shows the result of the buy request once it has completed.
	 * The response has the form "points~status".
	 */
	private void updatecontent_token() {
		handler_token.post(new Runnable() {

			private String[] arr_response;

			@Override
			public void run() {
				
				// "120~1" splits into ["120","1"]. An empty reply splits into [""], which fails
				// the check below and shows the error dialog.
				arr_response = responseText_token.split("~");
				
				// Success requires a non-empty first part, a second part, and a second part other
				// than "0". So "120~0" and "120" both take the error branch.
				if (!arr_response[0].equals("") && arr_response.length > 1 && !arr_response[1].equals("0"))
				{
					responseText_token = arr_response[0];
					
					System.out.println("Response_Token : - "+responseText_token);
					int res_token = 0;
					
					try
					{
						// If the first part is not numeric, the exception is caught, res_token
						// stays 0, and 0 is then saved as the balance.
						res_token = Integer.parseInt(""+responseText_token);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					if(res_token>=0)
					{
						prefs = PreferenceManager.getDefaultSharedPreferences(__MerchantActivity.this);
						// commit writes the new balance synchronously, so the next reader of
						// "points" sees it.
						prefs.edit().putInt("points", res_token).commit();
						points_txt.setText(""+responseText_token);
					}

					AlertDialog.Builder alt_bld = new AlertDialog.Builder(__MerchantActivity.this);
					alt_bld.setMessage("You have purchased this card successfully. You will receive an email shortly with your card details.")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() 
									{
										public void onClick(final DialogInterface dialog, final int id) 
										{
											// Closing the activity after a successful purchase
											// means the stale points_int field is not used again.
											finish();
										}
									});
					
					final AlertDialog alert = alt_bld.create();
					alert.setIcon(R.drawable.gift_icon);
					alert.setTitle("Prize per day");
					alert.show();


				}
				else
				{
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(__MerchantActivity.this);
					alt_bld.setMessage("Sorry, there was a technical issue. Please try your purchase later.")
							.setCancelable(false)
							.setPositiveButton("Go Back",
									new DialogInterface.OnClickListener() 
									{
										public void onClick(final DialogInterface dialog, final int id) 
										{
											finish();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											dialog.cancel();
										}
									});
					final AlertDialog alert = alt_bld.create();
					alert.setTitle("Error");
					alert.show();

				}
			}
		});

	}
	
	

	// starts loading the card details
	public void connection()
	{
		// handler is created before execute, so it exists when updateContent later posts to the
		// main thread.
		this.task = new ThreadPreLoader(mProgressHolder);
		handler = new Handler(Looper.getMainLooper());
		task.execute();
	}
	

	// retrieves the card details xml and stores it in the respective fields
	private ProgressHolder mProgressHolder = new ProgressHolder() 
	{

		// Fetches the card details for id by POST and keeps the raw XML in responseText for
		// updateContent. It returns false on an IOException or a subclass of it.
		@Override
		public boolean getMessagelist() 
		{
			try 
			{
				HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix+"mobile/API/get_card_details.php"; 
				HttpPost httpPost = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("card_id", id+""));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httpPost);
				entity = response.getEntity();

				responseText = EntityUtils.toString(entity);
				System.out.println("The response is"+responseText);
				return true;
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void updateContent() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					try{
						//parsing the xml data into the respective fields
						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// Entity references are left unexpanded while parsing the server XML.
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new StringReader(
								responseText)));
						System.out.println("The Response Text is : - "+ responseText);
						doc.getDocumentElement().normalize();
						
						// Each card_detail element overwrites card_id, brand, description and the
						// denomination arrays, so the last element wins.
						NodeList nodelist = doc.getElementsByTagName("card_detail");
	
						for(int i=0;i<nodelist.getLength();i++){
							Node node =  nodelist.item(i);
							Element fstElement = (Element) node;
							
							NodeList idList = fstElement.getElementsByTagName("id");
				       		if(idList!=null){
				       		// If there is no id element, item(0) is null, and the exception is
				       		// caught here. card_id keeps its previous value and the other fields
				       		// still parse.
				       		try
				       		{
				       			Element IdElement = (Element)idList.item(0);
				       			idList = IdElement.getChildNodes();
				       			card_id = (idList.item(0)).getNodeValue();
				       		}
				       		catch(Exception e)
				       		{
				       			e.printStackTrace();
				       		}
				          }
				        else
				        {
				              System.out.println("Id is Null");
				        }
							
					        NodeList brandList = fstElement.getElementsByTagName("brand");
					        if(brandList.getLength()>0)
					        {
					        	Element BrandElement = (Element)brandList.item(0);
					        	brandList = BrandElement.getChildNodes();
					        	// Takes the first child's value. An empty brand element gives a
					        	// null item and throws, which is caught by the outer catch.
					        	brand = (brandList.item(0)).getNodeValue();
					        }
					        else
					        {
					              System.out.println("Brand is Null");
					        }
					        
					        NodeList descriptionList = fstElement.getElementsByTagName("description");
					        if(descriptionList.getLength()>0)
					        {
					        	Element DescriptionElement = (Element)descriptionList.item(0);
					        	descriptionList = DescriptionElement.getChildNodes();
					        	description = (descriptionList.item(0)).getNodeValue();
					        }
					        else
					        {
					              System.out.println("Description is Null");
					        }

					        NodeList denoList = fstElement.getElementsByTagName("deno_value");
					        System.out.println("denoList++++++++++"+denoList.getLength());
							// The arrays always have at least four slots, because indexes 0 to 3
							// are read below. With two deno_value elements, slots 2 and 3 stay 0,
							// and the 25 and 50 denominations show their "na_" images.
							deno_value = new int[Math.max(4, denoList.getLength())];
							deno_points = new int[Math.max(4, denoList.getLength())];
							
							// deno_value and deno_points are matched by position v. If there are
							// fewer deno_points elements, item(v) is null, and the resulting
							// exception skips the rest of the loop and the visibility step.
							for(int v=0;v<denoList.getLength();v++)
							{
						        NodeList denolist = fstElement.getElementsByTagName("deno_value");
						        Element Denolistelement = (Element)denolist.item(v);
						        denolist = Denolistelement.getChildNodes();
						        if(denolist.getLength()>0)
						        {
						        	// A non-numeric value throws NumberFormatException. The outer
						        	// catch ends parsing, and no images are shown.
						        	deno_value[v] = Integer.parseInt(denolist.item(0).getNodeValue());
						        	System.out.println(deno_value[v]);
						        }
						        else
						        {
						        	deno_value[v] = 0;
						        	System.out.println(deno_points[v]);
						        }	
						        
						        NodeList denoPointlist = fstElement.getElementsByTagName("deno_points");
						        Element denoPointlistelement = (Element)denoPointlist.item(v);
						        denoPointlist = denoPointlistelement.getChildNodes();
						        if(denoPointlist.getLength()>0)
						        {
						        	deno_points[v] = Integer.parseInt(denoPointlist.item(0).getNodeValue());
						        	System.out.println(deno_points[v]);
						        }
						        else
						        {
						        	deno_points[v] = 0;
						        	System.out.println(deno_points[v]);
						        }
							}

					        ribbin.setText(brand);
				       	}
						
						try
						{

							// Each denomination shows exactly one of its two images: the active
							// one when its slot is 1, and the "na_" one otherwise.
							if(deno_value[0]==1)
							{
								five.setVisibility(View.VISIBLE);		
							}
							else
							{
								na_five.setVisibility(View.VISIBLE);
							}
							if(deno_value[1]==1)
							{
								ten.setVisibility(View.VISIBLE);
							}
							else
							{
								na_ten.setVisibility(View.VISIBLE);
							}
							if(deno_value[2]==1)
							{
								twenty_five.setVisibility(View.VISIBLE);
							}
							else
							{
								na_twenty_five.setVisibility(View.VISIBLE);
							}
							if(deno_value[3]==1)
							{
								fifty.setVisibility(View.VISIBLE);
							}
							else
							{
								na_fifty.setVisibility(View.VISIBLE);
							}

							// Picks the first available denomination in the order 5, 10, 25, 50 as
							// the default. If deno_value is {0,1,1,0}, the default is index 1 and
							// points_need shows deno_points[1]*card_count.
							if(five.getVisibility()==View.VISIBLE){
								points_need.setText(" "+deno_points[0]*card_count);
								deno_index=0;
							}
							else if(ten.getVisibility()==View.VISIBLE){
								points_need.setText(" "+deno_points[1]*card_count);
								deno_index=1;
							}
							else if(twenty_five.getVisibility()==View.VISIBLE){
								points_need.setText(" "+deno_points[2]*card_count);
								deno_index=2;
							}
							else if(fifty.getVisibility()==View.VISIBLE){
								points_need.setText(" "+deno_points[3]*card_count);
								deno_index=3;
							}
						} 
						catch (Exception e2) 
						{
							e2.printStackTrace();
						}
						
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	// background task for the buy card request
	public class ThreadPreLoader_token extends AsyncTask<Object, String, Void> 
	{

		/**
		 * Used only to build the progress dialog on the UI thread.
		 */
		private Activity mActivity;
		private ProgressDialog mDialog;

		public ThreadPreLoader_token(Activity activity) {
			this.mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible while the
			// request is sent.
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Buying Card...");
			mDialog.show();
		
		}

		@Override
		protected Void doInBackground(Object... params) {
			// A failed request blanks the reply, so updatecontent_token shows the error dialog
			// instead of reusing an earlier reply.
			if (getMessagelist_token() == false)
				responseText_token = "";
			return null;
		}

		protected void onProgressUpdate(String msg) {
			mDialog.setMessage(msg);
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the result dialogs are posted to the main thread.
			mDialog.dismiss();
			updatecontent_token();
		}
	}

	/**
	 * method for setting layout of activity
	 */
	@Override
	public int getLayoutXML() 
	{
		// BaseActivity uses this layout, and onCreate looks up its views right after
		// super.onCreate.
		return R.layout.merchant;
	}

	
}
