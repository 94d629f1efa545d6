/*
 * Shows the current contest prize and lets the user enter it. On creation, if a network is
 * connected, mGetContestHolder downloads the contest XML feed and the user's points. Its UI
 * runnable then fills in the brand, image, price and points-needed views and may slide in an
 * earned-points banner. The enter button opens ConfirmContest when the user has enough points;
 * otherwise it shows a dialog that finishes the activity. connection() starts mProgressHolder,
 * which posts an entry built from the contest id and from the entry count and mail address set
 * earlier through the setters, then stores the returned point total. The holders share the contest
 * fields and responseText, which carries each server reply from getMessagelist to its
 * updateContent.
 */
package com.pridetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralbetia.RalbetiaContact;
import com.localytics.android.LocalyticsSession;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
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
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TodayPrizeActivity extends BaseActivity {
    /**
     * Assigned in onCreate and returned by getInstance, so other code can reach the created
     * activity and call connection or the setters on it.
     */
    private static TodayPrizeActivity instance = null;
    private static String strTodaysPrize;
    public ImageView img, today_prize, mBtnEnterContest;
    private TextView cardValue_txt, pointsNeeded_txt, todayPrizeIntro_txt, dollar_txt;
    /**
     * Filled while parsing the contest feed; with several contest elements, each holds the value
     * from the last one parsed.
     */
    private String brand, contest_image, card_price;
    private LocalyticsSession localyticsSession;
    private static final String LOCALYTICS_APP_KEY = "YOUR_LOCALYTICS_APP_KEY";
    public String mailAddress = "";
    /**
     * Parsed from the feed's contest_id, sent as contest_id with an entry, and saved in
     * preferences under "contest_id" after the entry reply.
     */
    private static int contest_id_prize;
    /**
     * card_value is the points needed to enter, number_entries is set through setNumberOfEntries,
     * and points_int is the user's current point total used by the enter check.
     */
    private int card_value, number_entries, points_int;
    private static final String TAG = "TODAY_PRIZE";
    private static final String EVENT_ENTER_CONTEST = "Enter Contest";
    private RelativeLayout rl;
    private Drawable d;
    public Bitmap bmImg;
    TextView tv_points_notification;
    LinearLayout lv_notification_point;
    private HttpResponse response;
    private HttpEntity entity;
    /**
     * Body of the most recent server reply; each holder's updateContent parses the reply left by
     * its own getMessagelist.
     */
    private String responseText;
    private RotateAnimation ranim;
    ViewFlipper vf;

    private String RALBETIA_CLIENTSECURITYKEY = "YOUR_RALBETIA_CLIENT_SECURITY_KEY";
    private String RALBETIA_EVENTTAG = "YOUR_RALBETIA_EVENT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both holders are initialised with this activity before either task is started.
        mProgressHolder.initHolder(this, "Loading Today's Prize...");
        mGetContestHolder.initHolder(this, "Getting Today's contest");
        lv_notification_point = (LinearLayout) findViewById(R.id.header_barpart2);
        tv_points_notification = (TextView) findViewById(R.id.tv_notification_of_points);
        // Start the Localytics session.
        localyticsSession = new LocalyticsSession(getApplicationContext(), LOCALYTICS_APP_KEY);
        localyticsSession.open();
        localyticsSession.upload();
        //Register the app with Ralbetia
        RalbetiaContact.registerApp(this, RALBETIA_CLIENTSECURITYKEY, RALBETIA_EVENTTAG);
        instance = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored points, defaulting to 0, are the basis for the enter check until the points reply
        // replaces them.
        points_int = mPrefs.getInt("points", 0);
        img = (ImageView) findViewById(R.id.amazon_fifty);
        mBtnEnterContest = (ImageView) findViewById(R.id.enter_contest);
        cardValue_txt = (TextView) findViewById(R.id.tvCardValue);
        pointsNeeded_txt = (TextView) findViewById(R.id.tvPointsNeeded);
        todayPrizeIntro_txt = (TextView) findViewById(R.id.tvTodayPrizeIntro);
        dollar_txt = (TextView) findViewById(R.id.tvDollar);
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        // Counts as online only when an active network exists and reports itself both available
        // and connected. Otherwise the prize layout is hidden, no task runs and card_value stays
        // 0.
        boolean connected = (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
        if (connected) {
            task_parsed = new ThreadPreLoader(mGetContestHolder);
            // The handler is created before execute because updateContent posts its UI work
            // through handler_parsed.
            handler_parsed = new Handler(Looper.getMainLooper());
            task_parsed.execute();
        } else {
            rl = (RelativeLayout) findViewById(R.id.prize_rl);
            rl.setVisibility(View.GONE);

            Toast.makeText(this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_LONG).show();
        }
        // The listener is attached in both branches, so the button reacts even when nothing was
        // loaded.
        mBtnEnterContest.setOnClickListener(mEnterContestBtnClickListener);
    }

    private View.OnClickListener mEnterContestBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            localyticsSession.tagEvent(EVENT_ENTER_CONTEST);
            // For example, 120 points against a card_value of 100 opens ConfirmContest with both
            // numbers and the price, while 80 points shows the dialog. If no contest was parsed,
            // card_value is 0 and any non-negative total passes.
            if (points_int >= card_value) {
                try {
                    Intent intent = new Intent(TodayPrizeActivity.this, ConfirmContest.class);
                    intent.putExtra("points_int", points_int);
                    intent.putExtra("card_value", card_value);
                    intent.putExtra("card_price", card_price);
                    startActivity(intent);
                } catch (Exception e) {
                    // A failure to start ConfirmContest is only logged; the user sees no message.
                    Log.d(TAG, e.getMessage(), e);
                }
            } else {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(TodayPrizeActivity.this);
                alt_bld.setMessage("You do not have enough points to enter this contest.").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Pressing Ok closes this activity as well as the dialog.
                                finish();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.setTitle("Insufficient Points");
                alert.show();
            }

        }
    };


    public static TodayPrizeActivity getInstance() {
        return instance;
    }

    private ThreadPreLoader task, task_parsed;
    private NodeList nodelist;
    private int i;
    private Handler handler, handler_parsed;

    /**
     * Submits a contest entry for the logged-in user and replaces the stored and displayed point
     * total with the server's reply.
     */
    private ProgressHolder mProgressHolder = new ProgressHolder() {

        @Override
        public boolean getMessagelist() {
            boolean boolResult = false;
            try {


                HttpClient httpclient = new DefaultHttpClient();
                String url_src = AppConfig.strSitePrefix + "mobile/API/contest_user_new.php";
                HttpPost httpPost = new HttpPost(url_src); // Send HttpPost
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The user id comes from preferences under "loginAccess" and defaults to 0 when
                // absent.
                loginAccess = mPrefs.getInt("loginAccess", 0);
                nameValuePairs.add(new BasicNameValuePair("user_id", loginAccess + ""));
                nameValuePairs.add(new BasicNameValuePair("contest_id", contest_id_prize + ""));
                nameValuePairs.add(new BasicNameValuePair("number_entries", number_entries + ""));
                nameValuePairs.add(new BasicNameValuePair("mail_address", mailAddress));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httpPost); // Execute HTTP Post Request
                entity = response.getEntity();
                // The reply body is expected to be a plain integer point total, which
                // updateContent parses.
                responseText = EntityUtils.toString(entity);
                //Register Event with Sponsorpay
                SponsorPayAdvertiser.register(getApplicationContext());

                //Register Event with Ralbetia
                RalbetiaContact.registerEvent("YOUR_RALBETIA_EVENT_ID");

                boolResult = true;

            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
                // Any exception makes the whole entry attempt report false and keeps its message
                // in mStrErrorMsg.
                mStrErrorMsg = e.getMessage();
                return false;
            }
            return boolResult;
        }

        @Override
        public void updateContent() {
            handler.post(new Runnable() {
                public void run() {
                    // A reply that is not a plain integer makes parseInt throw inside the posted
                    // runnable.
                    int points = Integer.parseInt(responseText);
                    mPrefs = PreferenceManager.getDefaultSharedPreferences(TodayPrizeActivity.this);
                    // Each value is written through its own editor and committed at once, so the
                    // stored points, contest id and mail address persist independently.
                    mPrefs.edit().putInt("points", points).commit();
                    mPrefs.edit().putInt("contest_id", contest_id_prize).commit();
                    mPrefs.edit().putString("userMail", mailAddress).commit();
                    // Pads the total to eight digits: 42 becomes "00000042" and 12345 becomes
                    // "00012345". Zero or negative totals show "00000000", and totals of 100000000
                    // or more match no branch and leave the text unchanged.
                    if (points > 0) {


                        if (points < 10) {
                            mTvPoints.setText("0000000" + points);

                        } else if (points > 9 && points < 100) {

                            mTvPoints.setText("000000" + points);

                        } else if (points > 99 && points < 1000) {
                            mTvPoints.setText("00000" + points);

                        } else if (points > 999 && points < 10000) {
                            mTvPoints.setText("0000" + points);

                        } else if (points > 9999 && points < 100000) {

                            mTvPoints.setText("000" + points);
                        } else if (points > 99999 && points < 1000000) {
                            mTvPoints.setText("00" + points);
                        } else if (points > 999999 && points < 10000000) {

                            mTvPoints.setText("0" + points);
                        } else if (points > 9999999 && points < 100000000) {

                            mTvPoints.setText("" + points);

                        }
                    } else {
                        {
                            mTvPoints.setText("00000000");
                        }
                    }
                    // After an entry the enter button is hidden on this screen.
                    mBtnEnterContest.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Loads the contest feed and then the user's points in one pass. Any exception in either step
     * reports false, so a parse failure also skips the points request.
     */
    private ProgressHolder mGetContestHolder = new ProgressHolder() {
        @Override
        public boolean getMessagelist() {
            try {
                URL url1 = new URL(AppConfig.strSitePrefix + "mobile/API/get_contest.php");
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Resolve external entities to nothing so the downloaded XML cannot pull in outside content
                db.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                InputStream in = url1.openStream();
                Document doc = db.parse(new InputSource(in));
                in.close();
                doc.getDocumentElement().normalize();
                // Every contest element overwrites the same fields, so with two contests the
                // second one's brand, price and id are displayed and entered.
                nodelist = doc.getElementsByTagName("contest");
                i = 0;
                while (i < nodelist.getLength()) {
                    Node node = nodelist.item(i);
                    Element fstElement = (Element) node;

                    NodeList brandList = fstElement.getElementsByTagName("brand");
                    // Takes the text of the first child of the first brand element. A contest
                    // without brand text gives a null item and a NullPointerException, which the
                    // outer catch turns into a failed load.
                    brandList = brandList.item(0).getChildNodes();
                    brand = brandList.item(0).getNodeValue();
                    NodeList imgList = fstElement.getElementsByTagName("contest_image");
                    // The image is optional: both the element and its text must exist. A failed
                    // download leaves d null, and the UI then falls back to the na_image drawable.
                    if (imgList.getLength() > 0) {
                        try {

                            imgList = imgList.item(0).getChildNodes();

                            if (imgList.getLength() > 0) {

                                contest_image = imgList.item(0).getNodeValue();

                                d = LoadImageFromWebOperations(contest_image);
                            }
                        } catch (DOMException e) {
                            Log.d(TAG, e.getMessage(), e);
                        }

                    }
                    NodeList priceList = fstElement.getElementsByTagName("card_price");
                    priceList = priceList.item(0).getChildNodes();
                    card_price = priceList.item(0).getNodeValue();
                    NodeList valueList = fstElement.getElementsByTagName("card_value");
                    valueList = valueList.item(0).getChildNodes();
                    // A non-numeric card_value or contest_id throws NumberFormatException and
                    // fails the whole load.
                    card_value = Integer.parseInt(valueList.item(0).getNodeValue());
                    ranim = (RotateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.myanim);
                    ranim.setFillAfter(true);
                    NodeList idList = fstElement.getElementsByTagName("contest_id");
                    idList = idList.item(0).getChildNodes();
                    contest_id_prize = Integer.parseInt(idList.item(0).getNodeValue());
                    System.out.println("Contest_id+++++++" + contest_id_prize);
                    i++;
                }

                // The points request runs only after the feed parsed without error, and it reuses
                // the same user id preference as an entry.
                HttpClient httpclient = new DefaultHttpClient();
                // Prepare a request object
                String url_src = AppConfig.strSitePrefix + "mobile/API/get_points.php";
                HttpPost httpPost = new HttpPost(url_src); //Send HttpPost
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                loginAccess = mPrefs.getInt("loginAccess", 0);
                nameValuePairs.add(new BasicNameValuePair("user_id", loginAccess + ""));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httpPost); // Execute HTTP Post Request
                entity = response.getEntity();
                // The reply holds the point total and optionally a bonus, separated by '~', such
                // as "250~30".
                responseText = EntityUtils.toString(entity);

            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
                mStrErrorMsg = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        public void updateContent() {
            handler_parsed.post(new Runnable() {
                public void run() {
                    // With no contest elements only the na_contest image is set; the price, points
                    // and enter button keep their layout visibility.
                    if (nodelist.getLength() > 0) {
                        System.out.println("Task is Running : - ");

                        todayPrizeIntro_txt.setText(Html.fromHtml("TODAY'S PRIZE IS A " + brand.toUpperCase() + " GIFT CARD"));

                        if (d != null) {
                            img.setImageDrawable(d);
                        } else {
                            img.setImageResource(R.drawable.na_image);
                        }
                        cardValue_txt.setText("" + card_price);
                        pointsNeeded_txt.setText("" + card_value);
                        dollar_txt.setVisibility(View.VISIBLE);
                        mBtnEnterContest.setVisibility(View.VISIBLE);
                        cardValue_txt.setVisibility(View.VISIBLE);
                        pointsNeeded_txt.setVisibility(View.VISIBLE);
                        validate();
                    } else {
                        img.setImageResource(R.drawable.na_contest);
                    }
                    int pre_points = PreferenceManager.getDefaultSharedPreferences(TodayPrizeActivity.this).getInt("points", 0);
                    // "250~0" splits into ["250", "0"] and "250" into a single element; both take
                    // the no-bonus path.
                    String[] Points_BonusPoints = responseText.split("~");
                    int points = Integer.parseInt(Points_BonusPoints[0]);
                    PreferenceManager.getDefaultSharedPreferences(TodayPrizeActivity.this).edit().putInt("points", points).commit();
                    points_int = points;
                    // responseText holds the points and the bonus points separated by '~'
                    if (Points_BonusPoints.length < 2 || Points_BonusPoints[1].equals("0")) {
                        // Without a bonus, the banner shows the increase since the last stored
                        // total: 200 before and 250 now shows "You have earned 50 Points!". A
                        // previous total of 0 or no increase just hides the banner.
                        if (pre_points <= 0 || (points - pre_points) <= 0) {
                            lv_notification_point.setVisibility(View.GONE);
                        } else {
                            int earn_point = points - pre_points;
                            tv_points_notification.setText("You have earned " + String.valueOf(earn_point) + " Points!");
                            vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
                            vf.setAnimation(AnimationUtils.loadAnimation(TodayPrizeActivity.this, R.anim.slide_top));
                            // Flips the ViewFlipper to the banner; the three-second timer with
                            // one-second ticks flips it back and hides the bar when it finishes.
                            vf.showNext();
                            new CountDownTimer(3000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    vf.setAnimation(AnimationUtils.loadAnimation(TodayPrizeActivity.this, R.anim.slide_top));
                                    vf.showNext();
                                    lv_notification_point.setVisibility(View.GONE);
                                }
                            }.start();
                        }
                    } else {
                        // update point with bonus point:
                        tv_points_notification.setText("You have earned " + Points_BonusPoints[1] + " Points!");
                        // With a bonus, its text is shown unparsed, so "250~30" shows "You have
                        // earned 30 Points!". The same three-second slide-in and slide-out
                        // follows.
                        vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
                        vf.setAnimation(AnimationUtils.loadAnimation(TodayPrizeActivity.this, R.anim.slide_top));
                        vf.showNext();
                        new CountDownTimer(3000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                vf.setAnimation(AnimationUtils.loadAnimation(TodayPrizeActivity.this, R.anim.slide_top));
                                vf.showNext();
                                lv_notification_point.setVisibility(View.GONE);
                            }
                        }.start();
                    }
                }
            });
        }

        @Override
        public void onError() {
            // Runs errorReturn on the UI thread, since it shows a toast and finishes the activity.
            runOnUiThread(new Runnable() { public void run() { errorReturn(AppConfig.ErrorCode.ERROR_PARSE_MESSAGE); } });
        }
    };


    /**
     * Maps an error code to a toast message and always closes the activity afterwards.
     */
    public void errorReturn(AppConfig.ErrorCode errCode) {
        String errMessage;
        switch (errCode) {
            case ERROR_PARSE_MESSAGE:
                errMessage = "Error while fetching data from the server";
                break;
            default:
                errMessage = "Error";
        }
        Toast.makeText(this, errMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    public void validate() {
        try {
            // Reads the saved contest id from preferences; failures are only logged.
            int contest_id = mPrefs.getInt("contest_id", 0);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Opens the URL's content as a stream and decodes it into a Drawable. Any exception ends the
     * attempt and returns null. The parse loop calls this for each contest with an image, so d
     * holds the last image that was loaded.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        Drawable d = null;
        try {

            InputStream is = (InputStream) new URL(url).getContent();
            d = Drawable.createFromStream(is, "src name");
            is.close();

        } catch (Exception e) {
            // The image stays null when it cannot be loaded
        }
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the analytics session closed in onPause; onCreate also opens one.
        localyticsSession.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause closes the session and uploads its data.
        localyticsSession.close();
        localyticsSession.upload();
    }

    @Override
    public int getLayoutXML() {
        // Layout for this screen, whose views onCreate looks up by id.
        return R.layout.today_prize;
    }


    public static String getTodaysPrize() {
        return strTodaysPrize;
    }

    /**
     * Starts an entry submission with a fresh task and handler on each call. The handler is
     * assigned before execute because updateContent posts through it.
     */
    public void connection() {

        task = new ThreadPreLoader(mProgressHolder);
        handler = new Handler(Looper.getMainLooper());
        task.execute();
    }

    /**
     * Must be called before connection, because the entry request reads number_entries when it is
     * built.
     */
    public void setNumberOfEntries(int entryCount) {
        number_entries = entryCount;

    }

    /**
     * Must be called before connection; the address is sent with the entry and saved as "userMail"
     * afterwards.
     */
    public void setMailAddress(String strMailAddress) {
        mailAddress = strMailAddress;

    }

}
