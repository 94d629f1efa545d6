// Stand-in for the W3i offer wall SDK's W3iPublisher: records the calls the app makes, shows nothing.
package com.w3i.offerwall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class W3iPublisher {

	public static W3iPublisher lastInstance;
	public static final List<ApplicationInputs> shownWith = new ArrayList<ApplicationInputs>();

	public final Context context;
	public final ApplicationInputs inputs;

	public W3iPublisher(Context context, ApplicationInputs inputs) {
		this.context = context;
		this.inputs = inputs;
		lastInstance = this;
	}

	public void showOfferWall() {
		shownWith.add(inputs);
	}
}
