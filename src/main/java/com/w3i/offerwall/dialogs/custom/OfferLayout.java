/*
 * A LinearLayout that carries the CTAOffer it was built for. Code that holds the view, such as a
 * click handler, can get the offer back through getCTAOffer.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.widget.LinearLayout;

import com.w3i.offerwall.business.CTAOffer;

public class OfferLayout extends LinearLayout {

	private CTAOffer offer;

	public OfferLayout(Context context, CTAOffer offer) {
		super(context);
		this.offer = offer;
	}

	public CTAOffer getCTAOffer() {
		return offer;
	}
}
