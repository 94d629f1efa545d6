package com.w3i.advertiser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.w3i.common.Log;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

/**
 * Lazily created singleton that holds only the application context.
 */
public class NetworkConnectionManager {

    private Context context;
    private static NetworkConnectionManager instance;

    /**
     * Hidden constructor.
     *
     * @param ctx
     *     The context this instance will be running for.
     */
    protected NetworkConnectionManager(final Context ctx) {
        // Keeping the application context instead of ctx stops the static instance from holding an
        // activity alive.
        this.context = ctx.getApplicationContext();
    }

    /**
     * Get an instance of the {@code NetworkConnectionManager}.
     *
     * @param ctx
     *     The context for the creation of the {@code NetworkConnectionManager}.
     * @return
     *     The single instance of the {@code NetworkConnectionManager}.
     */
    public static NetworkConnectionManager getInstance(final Context ctx) {
        // Once an instance exists, later calls ignore ctx.
        if (null == instance) {
            instance = new NetworkConnectionManager(ctx);
        }
        return instance;
    }
    
    public static NetworkConnectionManager getInstance() {
    	// With no instance yet, this falls back to the context of PublisherSharedDataManager.
    	if(instance == null)
    		return NetworkConnectionManager.getInstance(PublisherSharedDataManager.getContext());
    	else
    		return instance;
    }

    /**
     * Check if device is configured and connected to a cellular data network.
     *
     * @return
     *     boolean value
     *     true if device is connected to a cellular data network; false otherwise.
     */
    public boolean isOnCellular() {

        boolean isOnCellular = false;
        // Uses the static instance, which after release() may be a different object from this one.
        NetworkConnectionManager ncm = NetworkConnectionManager.getInstance(this.context);
        if (ncm.isConnected()) {
            // A connection that is not wifi is treated as cellular.
            boolean isWifi = ncm.isConnectedToWifi();
            if (!isWifi) {
                isOnCellular = true;
            }
        }

        return isOnCellular;
    }

    /**
     * Check if device is configured and connected to a wifi network.
     *
     * @return
     *     boolean value
     *     true if device is connected to a wifi network; false otherwise.
     */
    public boolean isConnectedToWifi() {

        boolean isOnWifi = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = conMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; the resulting exception
            // is caught and the result stays false.
            int intType = nInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == intType) {
                isOnWifi = true;
            }
        } catch (Exception e) {
            Log.e("Exception caught in DeviceData in isCellular Module:" + e);
            e.printStackTrace();
        }

        return isOnWifi;

    }

    /**
     * Safely determine if the active network connection is connected.
     * 
     * @return
     *     boolean value
     *     true if the active network connection is connected; false otherwise.
     */
    public boolean isConnected() {

        boolean isConnected = false;
        try {
            ConnectivityManager connectionMgr = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectionMgr) {
                NetworkInfo activeNetwork = connectionMgr.getActiveNetworkInfo();
                // With no active network this dereferences null; the catch below reports that as
                // not connected.
                isConnected = activeNetwork.isConnected();
            } else {
                Log.i("The connection manager is not currently available.");
            }
        } catch(Exception e) {
            Log.i("The connection manager is not currently available.  Unable to establish a network connection.");
        }

        return isConnected;
    }

    /**
     * Ensure that this process has permission to access network MAC address(es).
     *
     * @return
     *     boolean value
     *     true if the permission is available; false otherwise.
     */
    public boolean checkWifiAccessPermissions() {
        // Check if we have the security clearance to access the necessary hardware data
        boolean checkPassed = true;
        // checkCallingOrSelfPermission also accepts the permission held by a calling process over
        // IPC.
        if (PackageManager.PERMISSION_GRANTED != this.context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE)) {
            Log.d("Permission ACCESS_WIFI_STATE is unavailable.");
            Log.d("Unable to access MAC Address.");
            checkPassed = false;
        }
    
        return checkPassed;
    }

    /**
     * Gets the WLAN (wireless connection) MAC Address.
     * 
     * @return
     *     The MAC Address, if available from the device, else null.
     */
    public String getMacAddress() {

        String returnMacAddress = null;
        // Without ACCESS_WIFI_STATE this returns null without querying wifi.
        if (checkWifiAccessPermissions()) {
            WifiInfo wifiInfo = getWifiInfo();
            if(null != wifiInfo) {
                try {
                    returnMacAddress = wifiInfo.getMacAddress();
                } catch (Exception e) {
                    Log.e("Exception caught in getMacAddress module: " + e);
                    e.printStackTrace();
                }
            }
        }

        return returnMacAddress;
    }

    /**
     * Gets the WifiInfo connection information object.
     * 
     * @return
     *     The WifiInfo object, if available from the device, else null.
     */
    public WifiInfo getWifiInfo() {

        WifiInfo wifiInfo = null;
        // Reads the context of AdvertiserSharedData, not this.context; a failure there is caught
        // and yields null.
        Context context = AdvertiserSharedData.getContext();
        if (checkWifiAccessPermissions()) {
            try {
                ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nInfo = conMgr.getActiveNetworkInfo();
                int intType = nInfo.getType();
                // WifiInfo is fetched only while wifi is the active network, so on cellular this
                // returns null.
                if (ConnectivityManager.TYPE_WIFI == intType) {
                    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    if (null != wifiManager) {
                        wifiInfo = wifiManager.getConnectionInfo();
                    } else {
                        Log.i("Wifi Connectivity Status: WIFI NOT PRESENT");
                    }
                }
            } catch (Exception e) {
                Log.e("Exception caught in getWifiInfo module: " + e);
                wifiInfo = null;
            }
        }

        return wifiInfo;
    }

    public void release() {
        // Clearing the static field lets the next getInstance build a new manager. This object's
        // context becomes null, so afterwards its methods return false or throw
        // NullPointerException.
        instance = null;
        this.context = null;
    }

}
