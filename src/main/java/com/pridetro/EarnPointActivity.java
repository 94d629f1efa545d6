/*
 * Shows the earn-points screen, where tapping a tile opens one of several offer walls or the
 * referral page and tags the tap as an analytics event. Each time the activity resumes, a task
 * built around mProgressHolder posts to the callback update endpoint and then fetches the point
 * total. Both requests are keyed by the user id stored under "loginAccess". The fetched
 * "total~bonus" text is kept in responseText and parsed later on the main thread. There the total
 * is zero-padded into mTvPoints and saved under "points", and any gain is shown in a notification
 * bar that slides in and back out after three seconds.
 */
package com.pridetro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralbetia.RalbetiaContact;
import com.ralbetia.RalbetiaOfferActivity;
import com.talleria.connect.Talleria;
import com.localytics.android.LocalyticsSession;
import com.pridetro.offer.FlurryOffer;
import com.valdedex.Publisher;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iPublisher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implements the Tapjoy notifier interfaces, but every callback body below is empty, so Tapjoy
 * responses cause no change on this screen.
 */
public class EarnPointActivity extends BaseActivity implements View.OnClickListener, TapjoyNotifier,TapjoyFeaturedAppNotifier, TapjoySpendPointsNotifier,TapjoyDisplayAdNotifier,TapjoyAwardPointsNotifier,TapjoyEarnedPointsNotifier,TapjoyVideoNotifier {

    private W3iPublisher w3iInstance;
    /**
     * Holds the last user id read from "loginAccess" by the offer-wall taps, or 0 when no id is
     * stored.
     */
    private int userID;
    
    private static final String TAG = "EARN POINT";

    private static final String LOCALYTICS_APP_KEY = "YOUR_LOCALYTICS_APP_KEY";
    
    /**
     * These event names are sent to the analytics session, one for each tile handled in onClick.
     */
    private static final String EVENT_SPONSORPAY = "Sponsor Pay Wall";
    
    private static final String EVENT_FLURRY = "FLURRY Wall";
    
    private static final String EVENT_ADCOLONY = "Ad Colony Wall";
    
    private static final String EVENT_W3I = "w3i Wall";
    
    private static final String EVENT_SHARE = "Share EP";
    
    private static final String EVENT_RALBETIA = "Ralbetia";
    
    private static final String EVENT_LEADBOLT = "Leadbolt Wall";
    
    private static final String EVENT_RADIUM = "ValdeDex";
    
    private static final String EVENT_TAPJOY = "Tapjoy Wall";
    
    private static final String PLACEMENTID_RALBETIA  = "YOUR_RALBETIA_PLACEMENT_ID";
    
    private LocalyticsSession localyticsSession;
    private static final int WALL_COUNT = 5;
    public RelativeLayout rl;
    public ViewFlipper flipper;
    /**
     * Assigned on each getMessagelist run; the local variable of the same name in onClick shadows
     * it.
     */
    public  SharedPreferences prefs;
    
    LinearLayout lv_notification_point;
    /**
     * Looked up again each time a notification is shown; the countdown callbacks read this field
     * to flip the view back.
     */
    ViewFlipper vf;
    /**
     * Shared by the two requests in getMessagelist, and each request overwrites response, entity
     * and responseText in turn.
     */
    private HttpResponse response=null;
	private HttpEntity entity=null;
	/**
	 * After a full run, responseText holds the get_points reply, which updateContent parses; the
	 * callback_update reply is only logged.
	 */
	private String responseText,NotificationresponseText;
	TextView tv_points_notification;
	/**
	 * Main-thread handler created in onResume; updateContent posts all of its UI work through it.
	 */
	private Handler handler;
	private int points_int;
	private ThreadPreLoader task;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        // mProgressHolder is already set when onCreate runs, because field initializers execute
        // during construction; initHolder hands it this activity and the progress text.
        mProgressHolder.initHolder(this,"Updating Point Total...");
        
        lv_notification_point=(LinearLayout)findViewById(R.id.header_barpart2);
		tv_points_notification=(TextView)findViewById(R.id.tv_notification_of_points);
		
		
		localyticsSession = new LocalyticsSession(getApplicationContext(), LOCALYTICS_APP_KEY);  // Context used to access device resources
		
		// Starts a new session. 
		localyticsSession.open();
		localyticsSession.upload();
		
		// Android handlers/buttons
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutOfferWall1);
		ll.setOnClickListener(this);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.linearLayoutOfferWall2);
		ll1.setOnClickListener(this);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.earnpointsshare);
		ll2.setOnClickListener(this);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.linearLayoutOfferWall3);
		ll3.setOnClickListener(this);
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.linearLayoutOfferWall4);
		ll4.setOnClickListener(this);
		LinearLayout ll5 = (LinearLayout) findViewById(R.id.linearLayoutOfferWall5);
		ll5.setOnClickListener(this);
		
		// Shows Tapjoy output as it connects.
		TapjoyLog.enableLogging(true);
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		Talleria eb = new Talleria();
		eb.requestConnection(getApplicationContext());
    }
    
    public void onClick(View v) {
        // Only LinearLayout views are routed, and all six listeners above are registered on
        // LinearLayouts, so every tile tap passes this check.
        if (v instanceof LinearLayout) {
            int id = v.getId();
            // The walls below read the user id from this store under "loginAccess", which yields 0
            // when the key is absent.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            switch (id) {
                case R.id.linearLayoutOfferWall1:
                    // FLURRY 
                    startActivity(new Intent(this, FlurryOffer.class));
                    localyticsSession.tagEvent(EVENT_FLURRY);
                    break;
                // Builds fresh application inputs and a new W3iPublisher on every tap, passing the
                // user id as a decimal string (id 57 becomes "57").
                case R.id.linearLayoutOfferWall4:
                    // W3I
                    int UserID = prefs.getInt("loginAccess", 0);
                    // Create a new instance of the ApplicationInputs class
                    ApplicationInputs inputs = new ApplicationInputs();
                    
                    inputs.setAppId(11169);  // <-- Assign Application ID via AppId: setAppId(long value)--<
                    inputs.setApplicationName("Prize Per Day"); // <-- Assign Application Name via ApplicationName: setApplicationName(String value)--<
                    inputs.setPackageName("com.pridetro"); // <-- Assign Application Package Name via PackageName: setPackageName(String value)--<
                    inputs.setPublisherUserId(UserID+""); // <-- Pass current user publisher ID here via: setPublisherUserId(String value)--<

                    
                    // Pass the ApplicationInputs object in the constructor of the W3iPublisher class.
                    this.w3iInstance = new W3iPublisher(this, inputs);
                    
                    this.w3iInstance.showOfferWall();
                    
                    localyticsSession.tagEvent(EVENT_W3I);
                    break;
                    
                case R.id.earnpointsshare:
                 	startActivity(new Intent(this, ReferralPageActivity.class));
                    localyticsSession.tagEvent(EVENT_SHARE);
                 	break;
                case R.id.linearLayoutOfferWall3:
                    // valdeDex
                    userID = prefs.getInt("loginAccess", 0);
                    Intent publisherViewIntent = new Intent(this, Publisher.class);
                    publisherViewIntent.putExtra("trackId", userID + "");
                    startActivity(publisherViewIntent);
                    localyticsSession.tagEvent(EVENT_RADIUM);
                    break;
                case R.id.linearLayoutOfferWall2:
                    // sponsor pay offers
                    userID = prefs.getInt("loginAccess", 0);
                    localyticsSession.tagEvent(EVENT_SPONSORPAY);
                    boolean mShouldStayOpen = true;
                    String mOverridenAppId = "YOUR_SPONSORPAY_APP_ID";

                    // Request code 0xff (255) identifies this offer wall's result; the user id is
                    // sent as a string and the wall is asked to stay open.
                    startActivityForResult(SponsorPayPublisher.getIntentForOfferWallActivity(getApplicationContext(), userID+"", mShouldStayOpen, mOverridenAppId), 0xff);
                    break;
                case R.id.linearLayoutOfferWall5:
                    // Ralbetia
                    userID = prefs.getInt("loginAccess", 0);
                    // The user id is set before the launch, because the launch call itself takes
                    // only the placement id.
                    RalbetiaContact.setUserId(userID+"");
                    RalbetiaOfferActivity.launch(this, PLACEMENTID_RALBETIA);
                       
                    localyticsSession.tagEvent(EVENT_RALBETIA);
                	break;
            }
 
        }
 
    }
    
    /**
     * getMessagelist does the network work and updateContent applies its result to the screen; the
     * two share data only through responseText.
     */
    private ProgressHolder mProgressHolder = new ProgressHolder() {
            /** 
             * Posts the callback update, then fetches the user's point total.
             * @return true if both requests succeeded
             */ 
            public boolean getMessagelist()  
            {     
                try  
                {     
                	prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                	// loginAccess is the user id from preferences, or 0 if none is stored, and it
                	// is sent with both requests.
                	loginAccess = prefs.getInt("loginAccess", 0);
                    // Create a new HttpClient and Post Header  
                    HttpClient httpclient  = new DefaultHttpClient(); 
                    // The first request posts the id under "userid"; its reply is logged and then
                    // overwritten by the second request.
                    final String url_src = AppConfig.strSitePrefix+"mobile/API/callback_update.php";
                    HttpPost httppost = new HttpPost(url_src); 
                    
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    System.out.println("earnpointslogin id++++"+loginAccess);
                    nameValuePairs.add(new BasicNameValuePair("userid", loginAccess+""));
                    
                    
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request  
                    response = httpclient.execute(httppost);
                    
                    entity = response.getEntity();
                
                    responseText = EntityUtils.toString(entity);
                    // Each client's connection manager is shut down only after its body has been
                    // read into a string.
                    httpclient.getConnectionManager().shutdown();
                    
                    Log.e("responsetextcallbackupdate",responseText);
  
                     //second api call
                   
                        // Create a new HttpClient and Post Header  
                        HttpClient httpclient2  = new DefaultHttpClient(); 
                        // The second request posts the same id under the different key "user_id"
                        // and leaves its reply in responseText for updateContent.
                        final String url_src2 = AppConfig.strSitePrefix+"mobile/API/get_points.php";        
                        HttpPost httppost2 = new HttpPost(url_src2); 
                        
                        List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                        System.out.println("earnpointslogin id++++"+loginAccess);
                        nameValuePairs2.add(new BasicNameValuePair("user_id", loginAccess+""));
                        
                        
                        httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
                        // Execute HTTP Post Request  
                        response = httpclient2.execute(httppost2);
                        
                        entity = response.getEntity();
                    
                        responseText = EntityUtils.toString(entity);
                        httpclient2.getConnectionManager().shutdown();
                        
                        Log.e("noti",responseText);
                        
                    
                    return true;
                }catch (Exception e) {
                    // Any exception from either request lands here: its message goes to
                    // mStrErrorMsg and false is returned, and responseText keeps whatever the last
                    // completed read stored.
                    Log.d(TAG, e.getMessage(), e);
                    mStrErrorMsg = e.getMessage();
                    return false;
                }
            } 
            
            
            // Parses responseText as "total~bonus" and runs the result on the main thread through
            // handler.
            public void updateContent() {
                // Show the point total and any newly earned points

                handler.post(new Runnable() {
                    public void run() {
                        try {
                        	
                        	
                        	
                        	SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(EarnPointActivity.this);
                        	// The previous total is read before the new one is stored, so the gain
                        	// below is measured against the last saved value.
                        	int pre_points = prefs2.getInt("points",0);
                        	
                        	String[] Points_BonusPoints=responseText.split("~");
                        	// If the first part is not numeric, NumberFormatException is thrown
                        	// before the commit, so the stored total stays unchanged.
                        	int points=Integer.parseInt(Points_BonusPoints[0]);
                        	
                        	prefs2.edit().putInt("points", points).commit();
                        	
                        // Pads the total to eight digits, so 42 falls in 10..99 and shows as
                        // 00000042, and 12345 shows as 00012345; a total of zero or less shows
                        // 00000000.
                        if(points > 0)
                        {
                        	if(points < 10)
                        	{
                        		mTvPoints.setText("0000000"+points);
                        		
                        	}	else if(points > 9 && points < 100)
                        		{
                        		mTvPoints.setText("000000"+points);
                        		
                        	}else if(points > 99 && points < 1000)
                            	{
                        		mTvPoints.setText("00000"+points);
                        		
                            }	else if(points > 999 && points < 10000)
                        		{
                        			mTvPoints.setText("0000"+points);
                        			
                        	}	else if(points > 9999 && points < 100000)
                        		{
                        			mTvPoints.setText("000"+points);
                        			
                        	}	else if(points > 99999 && points < 1000000)
                          		{
                        			mTvPoints.setText("00"+points);
                        			
                          	}	else if(points > 999999 && points < 10000000)
                            		{
                            			mTvPoints.setText("0"+points);
                            			
                            	}	else if(points > 9999999 && points < 100000000)
                            		{
                            			mTvPoints.setText(points+"");
                            			
                            	}
                        		
                        	}else{mTvPoints.setText("00000000");}
                        	
                        	// With no bonus part, or a bonus of "0", the gain comes from the
                        	// stored totals; otherwise the server's bonus figure is shown as
                        	// given.
                        	if(Points_BonusPoints.length < 2 || Points_BonusPoints[1].equals("0"))
                        	{ 
                        		// A notice shows only when a previous total was stored and the new
                        		// one is higher: stored 120 and fetched 150 gives "You have earned
                        		// 30 Points!". A first fetch with no stored total shows nothing.
                        		if(pre_points>0 && ((points-pre_points)>0)){
                        		
                        		int earn_point=points-pre_points;
                        		tv_points_notification.setText("You have earned "+String.valueOf(earn_point)+" Points!");
                        		vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
                        		
                        		vf.setAnimation(AnimationUtils.loadAnimation(EarnPointActivity.this, R.anim.slide_top));
            		            // showNext flips the ViewFlipper to the notification; the timer
            		            // below flips it again after three seconds and hides the bar.
            		            vf.showNext();
            		            
            		            
            		            // The timer runs 3000 ms with 1000 ms ticks; onTick does nothing,
            		            // so only onFinish has an effect.
            		            new CountDownTimer(3000, 1000) {

            		                public void onTick(long millisUntilFinished) {
            		                    
            		                }

            		                public void onFinish() {
            		                	
            		                	vf.setAnimation(AnimationUtils.loadAnimation(EarnPointActivity.this, R.anim.slide_top));
                		            	vf.showNext();
                		            	lv_notification_point.setVisibility(View.GONE);
            		                }
            		                
            		               
            		            }.start();
                        		
                        		}
                        		
                        		else
                        		{
                        			// When there is no gain, the notification bar is hidden
                        			// without flipping.
                        			lv_notification_point.setVisibility(View.GONE);
                        		}
                        	}else
                        	{
                        		// A reply of "150~25" shows the total 150 and "You have earned 25
                        		// Points!", whatever total was stored before.
                        		tv_points_notification.setText("You have earned "+Points_BonusPoints[1]+" Points!");
                        		
                        		vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
                       		
                        		vf.setAnimation(AnimationUtils.loadAnimation(EarnPointActivity.this, R.anim.slide_top));
           		            vf.showNext();
           		            
           		            
           		            new CountDownTimer(3000, 1000) {

           		                public void onTick(long millisUntilFinished) {
           		                    
           		                }

           		                public void onFinish() {
           		                	vf.setAnimation(AnimationUtils.loadAnimation(EarnPointActivity.this, R.anim.slide_top));
               		            	vf.showNext();
               		            	lv_notification_point.setVisibility(View.GONE);
           		                }
           		            }.start();
                        	}
                        	
                        
                        	
                        } catch (NumberFormatException e) {
                            Log.d(TAG, e.getMessage(), e);
                        }
                        

                    }
                });
            }
        
    };
 
    @Override
    public int getLayoutXML() {
        return R.layout.earnpoint;
    }

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		
	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {
		
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		
	}

	@Override
	public void getDisplayAdResponse(View adView) {
		
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		
	}

	@Override
	public void getAwardPointsResponseFailed(String error) {
		
	}

	@Override
	public void earnedTapPoints(int amount) {
		
	}

	@Override
	public void videoComplete() {
		
	}

	@Override
	public void videoError(int statusCode) {
		
	}

	@Override
	public void videoReady() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new task is built on every resume, so the total is fetched again each time the screen
		// returns.
		this.task = new ThreadPreLoader(mProgressHolder);
		// handler is created before execute, so it already exists when updateContent posts its
		// Runnable.
		handler = new Handler(Looper.getMainLooper());
		task.execute();
		
	}
	
	
}
