package com.ralbetia;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests offers for placements and parses the offers returned by the server.
 * <p>
 * Use {@link #requestPlacement(String, Map, Map, RalbetiaOfferRequestListener)}
 * to ask the given placement for an offer. Implement
 * {@link RalbetiaOfferRequestListener} to receive the offer (if one is provided).
 * <p>
 * Extra request parameters may be passed in the third parameter; they are
 * copied into the request.
 */
public class RalbetiaOfferManager {

    /**
     * Get the version of the offer manager.
     *
     * @return In the form "major.minor"
     */
    public static String version() {
        return "2.1";
    }

    /**
     * Create a new offer manager.
     *
     * @param context Context used to initialize the SDK.
     */
    public RalbetiaOfferManager(Context context) {
        RalbetiaSdk.initialize(context, null);
    }

    /**
     * Keys of the user information passed on for targeting offers to users.
     */
    private static final String[] USER_INFO_KEYS = new String[] {"postal_code", "date_of_birth", "gender"};


    public void requestPlacement(final String placementTag,
                                 Map<String, String> userInfo,
                                 Map<String, String> url_json_parameters,
                                 final RalbetiaOfferRequestListener listener) {

        JSONObject request = new JSONObject();

        try {

            request.put("placement_tag", placementTag);

            if(url_json_parameters != null) {
                for (Map.Entry<String, String> stringStringEntry : url_json_parameters.entrySet()) {
                    // Put after placement_tag, so an extra parameter with that key replaces it,
                    // and a null value removes the key.
                    request.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }

            // Runs after placement_tag and the extra parameters are added but before user_info, so
            // the signer sees only the keys present at this point.
            RequestSigner.sign(request);

            // Grab requested user information
            if (userInfo != null) {
                JSONObject info = new JSONObject();
                // Only these keys are forwarded; if none are present an empty user_info object is
                // still sent.
                for (String u : USER_INFO_KEYS) {
                    if (userInfo.containsKey(u))
                        info.put(u, userInfo.get(u));
                }
                request.put("user_info", info);
            }

        } catch (JSONException e) {
            // Error in JSON encoding; the request is sent as built so far
        }

       HttpClient2.request(placementTag, "/request", request, new HttpClient2.ResponseListener() {
            @Override
            public final void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (TextUtils.equals(status, "ignore")) {
                        if (listener != null)
                            listener.onIgnoreOffer(placementTag);
                        return;
                    } else if (TextUtils.equals(status, "available")) {
                        RalbetiaOffer offer = new RalbetiaOffer(placementTag);
                        parseOffer(offer, response);
                        if (listener != null)
                            listener.onLoadOffer(offer);
                        return;
                    }
                } catch (JSONException e) {
                }

                // Reached when status is missing or is neither "ignore" nor "available", or when
                // parsing the offer throws; reported as a failure with code 200.
                if (listener != null)
                    listener.onFailedToLoadOffer(placementTag, HttpURLConnection.HTTP_OK);
            }

            @Override
            public final void onError(int errorCode) {
                if (listener != null)
                    listener.onFailedToLoadOffer(placementTag, errorCode);
            }
        });
    }


    /**
     * A null response leaves the offer untouched.
     */
    static void parseOffer(RalbetiaOffer offer, JSONObject res) throws JSONException {
        if (res == null)
            return;

        // A missing or unknown mode leaves offer.mode as it was, so neither the name and reward
        // fields nor the list below are read.
        String modeStr  = res.optString("offer_mode");
        if (TextUtils.equals(modeStr, "shadow")) {
            offer.mode = RalbetiaOffer.OfferMode.Shadow;
            offer.resourceName = res.optString("resource_name");
        } else if (TextUtils.equals(modeStr, "direct")) {
            offer.mode = RalbetiaOffer.OfferMode.Direct;
        } else if (TextUtils.equals(modeStr, "garden")) {
            offer.mode = RalbetiaOffer.OfferMode.Garden;
        }

        offer.splashPage = res.optString("splash_page", null);
        offer.sessionId = res.optString("session_id");
        offer.offerUrl = res.optString("offer_url", null);

        if (offer.mode == RalbetiaOffer.OfferMode.Shadow
                || offer.mode == RalbetiaOffer.OfferMode.Direct) {
            offer.offerName = res.optString("offer_name");
            offer.longName = res.optString("long_name");
            offer.reward = res.optString("reward");
        } else if (offer.mode == RalbetiaOffer.OfferMode.Garden) {
            JSONArray offerList = res.optJSONArray("offer_list");
            if (offerList != null) {
                List<RalbetiaOffer> offers = new ArrayList<>();
                for (int i = 0; i < offerList.length(); i++) {
                    RalbetiaOffer subOffer = new RalbetiaOffer(offer.placementId());
                    // Each entry is parsed as a full offer, so a garden entry nests further; a
                    // non-object entry leaves the sub-offer unparsed but it is still added.
                    parseOffer(subOffer, offerList.optJSONObject(i));
                    // Absent splash_page is null rather than "" because of the null fallback,
                    // which lets the parent's value fill in.
                    if (subOffer.splashPage == null)
                        subOffer.splashPage = offer.splashPage; // If no splash page is given, use the parent offer's.
                    offers.add(subOffer);
                }
                offer.offerList = offers;
            }
        }
    }
}
