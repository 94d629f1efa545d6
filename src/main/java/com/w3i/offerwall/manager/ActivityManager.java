/*
 * Shows an alert for the offer that OfferManager has selected, and records the click on the server
 * only if the user continues.
 */
package com.w3i.offerwall.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.communication.ServerRequestManager;

public class ActivityManager {

	/**
	 * Shows the selected offer's conversion action message; continuing saves the offer click.
	 */
	public void startOfferDescriptionActivity(final Context context) {
		// The cast expects the selected offer to be an OfferFull. Any other type throws
		// ClassCastException before the dialog appears.
		final OfferFull offer = (OfferFull) OfferManager.getInstance().getSelectedOffer();
		// The message comes from the offer. Cancel has no listener and only closes the dialog, so
		// nothing is sent.
		new AlertDialog.Builder(context)
				.setMessage(offer.getFullConversionActionMessage())
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Called from the button handler, so the click is saved only after the
						// user confirms with Continue.
						ServerRequestManager.getInstance().saveOfferClick(context, offer);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
