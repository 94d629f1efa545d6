// Stand-in for the W3i offer wall SDK's ServerRequestManager: records the offer clicks the app saves.
package com.w3i.offerwall.communication;

import android.content.Context;

import com.w3i.offerwall.business.OfferBasic;

import java.util.ArrayList;
import java.util.List;

public class ServerRequestManager {

	private static ServerRequestManager instance;

	public static final List<OfferBasic> savedOfferClicks = new ArrayList<OfferBasic>();

	public static synchronized ServerRequestManager getInstance() {
		if (instance == null) {
			instance = new ServerRequestManager();
		}
		return instance;
	}

	public void saveOfferClick(Context context, OfferBasic offer) {
		savedOfferClicks.add(offer);
	}
}
