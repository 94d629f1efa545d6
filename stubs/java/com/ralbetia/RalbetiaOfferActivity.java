// Stand-in for the Ralbetia SDK's offer screen: requests the placement and keeps the outcome for tests.
package com.ralbetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class RalbetiaOfferActivity extends Activity {

    public static final String EXTRA_PLACEMENT_TAG = "placement_tag";

    public static String launchedTag;
    public static String ignoredTag;
    public static RalbetiaOffer loadedOffer;
    public static int failureCode;

    public static void launch(Context context, String placementTag) {
        launchedTag = placementTag;
        context.startActivity(new Intent(context, RalbetiaOfferActivity.class).putExtra(EXTRA_PLACEMENT_TAG, placementTag));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra(EXTRA_PLACEMENT_TAG);
        new RalbetiaOfferManager(this).requestPlacement(tag, null, null, new RalbetiaOfferRequestListener() {
            public void onIgnoreOffer(String placementTag) {
                ignoredTag = placementTag;
                finish();
            }

            public void onLoadOffer(RalbetiaOffer offer) {
                loadedOffer = offer;
                TextView tv = new TextView(RalbetiaOfferActivity.this);
                tv.setText(offer.offerName);
                setContentView(tv);
            }

            public void onFailedToLoadOffer(String placementTag, int errorCode) {
                failureCode = errorCode;
                finish();
            }
        });
    }
}
