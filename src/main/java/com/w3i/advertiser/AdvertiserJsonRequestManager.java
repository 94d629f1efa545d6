package com.w3i.advertiser;

import com.google.gson.Gson;
import com.w3i.common.Log;

import java.util.Map;

/**
 * Builds JSON request bodies with Gson. Each builder catches every exception and returns null
 * instead of throwing, so callers must check for null before sending.
 */
public class AdvertiserJsonRequestManager extends JsonRequestManager {

    /**
     * Create the manager.
     *
     * @param theDevice
     *     The device this manager is running on.
     */
    public AdvertiserJsonRequestManager(final Device theDevice) {
        super(theDevice);
    }

    /**
     * Generate the JSON representation of a AppWasRunRequestData object, populate with
     * current parameters and ready for a trip to the server.
     * 
     * @param appId
     *     The ID for this advertiser.
     * @return
     *     The JSON representation of an AppWasRunRequestData object, or null on failure.
     */
    public String getAppWasRunRequestBody(final int appId) {

        String jsonRequest = null;
        try {
            // This device comes from DeviceManager, not from the constructor; only
            // generateUdidJsonCollection reads the constructor's device.
            Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
            SharedPreferenceManager spm = new SharedPreferenceManager(AdvertiserSharedData.getContext());
            AppWasRunRequestData appWasRunData = new AppWasRunRequestData();
            // generateUdidJsonCollection returns null on failure, so the udids field may be null
            // here instead of the request being aborted.
            appWasRunData.setUdids(generateUdidJsonCollection());
            appWasRunData.setAppId(appId);
            // The v1 body sends the hacked flag as a string, while the V2 body sends the value of
            // isHacked().
            appWasRunData.setIsHacked(device.isHackedAsString());
            appWasRunData.setFirstRun(spm.isFirstRun());

            Gson gson = new Gson();
            jsonRequest = gson.toJson(appWasRunData);

        } catch (Exception e) {
            // Any exception is logged and leaves jsonRequest null, which is then returned.
            Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getAppWasRunRequestBody().");
            e.printStackTrace();
        }

        return jsonRequest;

    }

    /**
     * Generate the JSON representation of a AppWasRunV2RequestData object, populate with
     * current parameters and the Android Market referral inputs, and ready for a trip to the server.
     * 
     * @param appId
     *     The ID for this advertiser.
     * @return
     *     The JSON representation of an AppWasRunV2RequestData object, or null on failure.
     */
    public String getAppWasRunV2RequestBody(final int appId) {

        String jsonRequest = null;
        try {
            Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
            SharedPreferenceManager spm = new SharedPreferenceManager(AdvertiserSharedData.getContext());
            // Returns null when no referral parameters are available.
            Map<String, String> androidMarketInputs = ReferralReceiver.retrieveReferralParams(AdvertiserSharedData.getContext());
            AppWasRunV2RequestData request = new AppWasRunV2RequestData();
            request.setUdids(generateUdidJsonCollection());
            request.setAppId(appId);
            request.setIsHacked(device.isHacked());
            request.setIsFirstRun(spm.isFirstRun());
            // Referral inputs are optional; without them the inputs field is left unset.
            if (null != androidMarketInputs) {
                request.setInputs(androidMarketInputs);
            }

            Gson gson = new Gson();
            jsonRequest = gson.toJson(request);

        } catch (Exception e) {
            Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getAppWasRunV2RequestBody().");
            e.printStackTrace();
        }

        return jsonRequest;

    }

    /**
     * Generate the JSON representation of an ActionTakenRequestData object, populate with
     * current parameters and ready for a trip to the server.
     * 
     * @param actionId
     *     The ID of the action taken.
     * @return
     *     The JSON representation of an ActionTakenRequestData object, or null on failure.
     */
    public String getActionTakenRequestBody(final int actionId) {

        String jsonRequest = null;
        try {
            Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
            ActionTakenRequestData request = new ActionTakenRequestData();
            request.setUdids(generateUdidJsonCollection());
            request.setActionId(actionId);
            request.setIsHacked(device.isHackedAsString());

            Gson gson = new Gson();
            jsonRequest = gson.toJson(request);

        } catch (Exception e) {
            Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getActionTakenBody().");
            e.printStackTrace();
        }

        return jsonRequest;

    }
}
