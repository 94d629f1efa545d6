/*
 * Builds a plain dialog in code: a vertical layout with a description TextView above a button
 * labelled "Get it". Callers fill the description text and attach the button's click handler
 * through the setters after construction. The offer passed to setOffer is only stored.
 */
package com.w3i.offerwall.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferFull;

public class FeaturedOfferDialog extends Dialog {

	private OfferFull offer;
	private TextView description;
	private Button button;

	public FeaturedOfferDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes pixels, so the inset is 10 px on each side whatever the screen density.
		layout.setPadding(10, 10, 10, 10);
		description = new TextView(context);
		button = new Button(context);
		button.setText("Get it");
		layout.addView(description);
		layout.addView(button);
		// The layout must be set before the setters run, because they act on views created in this
		// constructor.
		setContentView(layout);
	}

	public void setOffer(OfferFull offer) {
		this.offer = offer;
	}

	public void setOfferDescription(String text) {
		description.setText(text);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
