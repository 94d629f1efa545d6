// Stand-in for the AdColony SDK's AdColonyVideoAd: readiness is what a test set; records offers.
package com.jirbo.adcolony;

import java.util.ArrayList;
import java.util.List;

public class AdColonyVideoAd {
	public static boolean ready;
	public static final List<String> offeredZones = new ArrayList<String>();
	private String zone;

	public AdColonyVideoAd(String zone) {
		this.zone = zone;
	}

	public boolean isReady() {
		return ready;
	}

	public void offerV4VC(Object listener, boolean showPostPopup) {
		offeredZones.add(zone);
	}
}
