/*
 * Full-screen Activity that shows a WebView loading an impression URL, plus static helpers that
 * request the same URL to report whether offers are available. initData fills static fields
 * (application ID from manifest meta-data, device ID, screen size, country) that getUrl formats
 * into the query string. Both onCreate and offersAvailable call initData before getUrl.
 * CPIWebViewClient shows and hides the spinner, sends links carrying the external-browser marker
 * to an ACTION_VIEW intent, and on a load error blanks the page and shows the retry dialog. The
 * back key steps back in the page history only after an offer link has been followed.
 */
package com.valdedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Publisher extends Activity {
    
    private static final String TAG = "[CPI] Publisher";
    /**
     * The placeholders are filled in order: application ID, device ID, country code, SDK version,
     * device name, OS name, API level, and the "widthxheight" pixel string from initData (for
     * example "720x1280") in the screenDensity slot.
     */
    public static final String SERVER_URL = "http://panel.gwallet.com/network-node/impression?appId=%s&userId=%s&panelId=10&countryCode=%s&sdk=%s&deviceName=%s&osName=%s&osVersion=%s&screenDensity=%s"; 
    public static final String SDK_VERSION = "1.2";
    private static final String OS_NAME = "Android";
    private static final String OFFER_URL = "network-node/offer-details";
    private static final String TRY_AGAIN_STRING = "Service unavailable. Try again?";
    /**
     * A link containing this marker is opened outside the WebView through an ACTION_VIEW intent.
     */
    private static final String EXTERNAL_BROWSER_WORD = "#openextwin";

    private static final int WAIT_TIMEOUT = 10*1000;
    /**
     * Used as both the connect and the read timeout in offersAvailable, so one attempt can block
     * for about 20 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 10*1000;
    
    private static final int RETRY_DIALOG = 1;
    
    /**
     * These static fields are shared by the activity and the static helpers and persist across
     * instances within the process. deviceId is resolved only once.
     */
    private static String deviceId;
    private static String applicationId;
    private static String countryCode;
    private static String trackId;
    private static String density = "";
    
    private Handler handler = new Handler();
    private WebView webView;
    /**
     * Set by CPIWebViewClient when an offer-details URL is navigated to, and cleared when the back
     * key returns from it.
     */
    private boolean isOfferLink;
    private ProgressBar progress;
    
    // listener for offers availability
    //
    public interface PublisherListener {
        /**
         * When called through offersAvailableAsync, this runs on a background thread, not the UI
         * thread.
         */
        void isOffersAvailable(boolean available);
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initData(getApplicationContext());
        
        // get optional track id
        //
        Bundle extras = getIntent().getExtras();
        // The extra is trimmed and lowercased, so " ABC " becomes "abc". An empty or
        // whitespace-only value becomes null, so getUrl adds no trackId parameter.
        if ( extras != null && extras.getString("trackId") != null ) {
            String trackId = extras.getString("trackId").trim().toLowerCase();
            if ( !trackId.equals("") )
                this.trackId = trackId;
            else
                this.trackId = null;
        } else {
            trackId = null;
        }
        
        // Window features must be requested before setContentView is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // create main layout
        //
        RelativeLayout container = new RelativeLayout(this); 
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
                                                                                      RelativeLayout.LayoutParams.FILL_PARENT);
        
        
        // setup web view
        //
        final WebView webView = new WebView(this);
        // The client is attached before any loadUrl, so every navigation passes through
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new CPIWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView = webView;
        
        container.addView(webView, containerParams);
        
        // create progress
        //
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // The spinner is added after the WebView, so it is drawn on top of it, centred. It stays
        // visible until the first onPageFinished or error.
        ProgressBar progress = new ProgressBar(this);

        this.progress = progress;
        container.addView(progress, progressParams);
        setContentView(container);
        // Without an active connection nothing is loaded, and the user is offered a retry instead.
        if ( checkInternetConnection() ) {
            webView.loadUrl(getUrl());
        } else {
            showDialog(RETRY_DIALOG);
        }
    }
    
    private void showProgress() {
        if ( progress != null )
            progress.setVisibility(View.VISIBLE);
    }
    
    private void hideProgress() {
        if ( progress != null )
            progress.setVisibility(View.GONE);
    }

    // method for load data needed for get url
    //
    private static void initData(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // If the meta-data lacks APPLICATION_ID, or it is empty, the method returns before
            // device, size and country are read. If the package info or its meta-data is null, it
            // continues with applicationId unchanged.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if ( ai != null && ai.metaData != null ) {
                String applicationId = ai.metaData.getString("APPLICATION_ID");
                if ( applicationId != null && !applicationId.equals("") ) {
                    Publisher.applicationId = applicationId.trim();
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Init data error: " + e.getMessage());
            return;
        }
        
        // The telephony ID is used unless it is empty, "0" or the all-zero string, in which case
        // ANDROID_ID is used. If both are null, the method returns without setting density or
        // countryCode.
        if ( deviceId == null ) {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if ( manager != null )
                deviceId = manager.getDeviceId();
            if ( deviceId != null && (deviceId.length() == 0 ||
                                      deviceId.equals("0") ||
                                      deviceId.equals("000000000000000")) ) {
                deviceId = null;
            }
            if ( deviceId == null ) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
            }
            
            if ( deviceId == null ) {
                Log.e(TAG, "Init data error: deviceId is NULL");
                return;
            }
        }
        
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if ( manager != null ) {
            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);
            // For example, a 720 by 1280 display gives "720x1280".
            density = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        
        // The two-letter country of the default locale, for example "US". It can be empty when the
        // locale has no country.
        countryCode = Locale.getDefault().getCountry();
    }

    // get url for open
    //
    private static String getUrl() {
        int apiVersion = Build.VERSION.SDK_INT;
        // apiVersion is an int, and %s formats it as its decimal text, for example "10".
        String url = String.format(SERVER_URL, applicationId, deviceId, countryCode,
                                   SDK_VERSION, Build.DEVICE, OS_NAME, apiVersion, density);
        if ( trackId != null ) {
            // Uri.encode escapes the value so spaces or ampersands in it cannot break the query
            // string.
            url += "&trackId=" + Uri.encode(trackId);
        }
        return url;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            if ( webView != null && webView.canGoBack() ) {
                String url = webView.getUrl();
                // The back key is consumed only when an offer link was followed and the current
                // page is an offer-details page. Otherwise the default handling, usually finishing
                // the activity, applies.
                if ( isOfferLink && url != null && url.contains(OFFER_URL) ) {
                    isOfferLink = false;
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Clearing the fields makes late callbacks, such as onReceivedError or the retry button,
        // see null and do nothing.
        webView = null;
        progress = null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only RETRY_DIALOG produces a dialog; any other id returns null.
        if ( id == RETRY_DIALOG ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TRY_AGAIN_STRING)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if ( Publisher.this.webView != null ) {
                        dialog.cancel();
                        // Yes retries the same check-then-load sequence as onCreate.
                        if ( checkInternetConnection() ) {
                            webView.loadUrl(getUrl());
                        } else {
                            // Showing the dialog again is posted to the handler so it runs after
                            // this click and its cancel have been processed.
                            handler.post(new Runnable() {
                                public void run() {
                                    showDialog(RETRY_DIALOG);
                                }
                            });
                        }
                    }
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                       // No closes the activity, since without a connection there is nothing to
                       // show.
                       Publisher.this.finish();
                }
            });
            dialog = builder.create();
        }
        return dialog;
    }
    
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager)Publisher.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both available and connected.
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /*
     * try get offers availability from url in sync mode
     */
    public static boolean offersAvailable(Context context) {
        // Clearing the static trackId means the probe URL carries no trackId, and the activity's
        // value is reset as well.
        trackId = null;
        
        initData(context);
        boolean result = false;
        int tryCount = 0;
        // Up to three attempts. HTTP 200 returns true and HTTP 206 returns false at once. Any
        // other code or an exception moves on to the next try. For example, three 500 responses
        // end with false.
        while (tryCount < 3) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(getUrl());
                connection = (HttpURLConnection) url.openConnection();
                
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(CONNECTION_TIMEOUT);
                connection.setRequestMethod("GET");
                
                int responseCode = connection.getResponseCode();
                if ( responseCode == HttpURLConnection.HTTP_OK ) {
                    return true;
                } else if ( responseCode == HttpURLConnection.HTTP_PARTIAL ) {
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            } finally {
                // Counting in finally means a failed attempt that threw still uses up one of the
                // three tries.
                tryCount++;
                if ( connection != null )
                    connection.disconnect();
            }
        }
        return result;
    }
    
    /*
     * try get offers availability from url in async mode
     */
    public static void offersAvailableAsync(final Context context, final PublisherListener listener) {
        if ( listener != null ) {
            // Each call starts a new thread, so the blocking request stays off the caller's
            // thread. A null listener means no request is made.
            Thread t = new Thread() {
                @Override
                public void run() {
                    boolean result = offersAvailable(context);
                    listener.isOffersAvailable(result);
                }
            };
            t.start();
        }
    }
    
    private class CPIWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            if ( urlString != null && urlString.contains(OFFER_URL) )
                isOfferLink = true;
            // Returning true below means the WebView never handles the URL itself. Marked URLs go
            // to an external app, and all others are loaded explicitly into the same view.
            if ( urlString != null && urlString.contains(EXTERNAL_BROWSER_WORD) ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                startActivity(intent);
            } else {
                view.loadUrl(urlString);
            }
            return true;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // webView is null after onDestroy, so an error arriving after destruction is ignored.
            if ( webView == null )
                return;
            
            hideProgress();
            // The blank page replaces the WebView's own error page behind the retry dialog.
            webView.loadUrl("about:blank");
            showDialog(RETRY_DIALOG);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each page load shows the spinner on start and hides it here.
            hideProgress();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }
        
    };
    
}
