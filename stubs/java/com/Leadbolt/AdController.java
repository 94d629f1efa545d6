// Stand-in for the Leadbolt SDK's AdController: records the calls the app makes.
package com.Leadbolt;

import android.app.Activity;

public class AdController {
	public static AdController last;
	public String sectionId;
	public String subId;
	public boolean loaded;
	public boolean destroyed;

	public AdController(Activity activity, String sectionId) {
		this.sectionId = sectionId;
		last = this;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public void loadAd() {
		loaded = true;
	}

	public void destroyAd() {
		destroyed = true;
	}
}
