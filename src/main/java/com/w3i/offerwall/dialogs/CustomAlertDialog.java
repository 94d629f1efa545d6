/*
 * Builds an AlertDialog from a title, a message, an icon and up to two button labels. Both buttons
 * route to one OnDialogButtonClick, which can tell them apart by the which code.
 */
package com.w3i.offerwall.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.w3i.offerwall.listeners.OnDialogButtonClick;

public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context, String title, String message, String positiveLabel,
			String negativeLabel, Drawable icon, final OnDialogButtonClick listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setIcon(icon);
		// One shared listener serves both buttons. It passes this dialog, not the DialogInterface
		// argument, on to the callback, and a null listener would only fail when a button is
		// clicked.
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(CustomAlertDialog.this, which);
			}
		};
		// An empty label leaves that button out. A null label throws here, since length() is
		// called on it.
		if (positiveLabel.length() > 0) {
			setButton(BUTTON_POSITIVE, positiveLabel, click);
		}
		if (negativeLabel.length() > 0) {
			setButton(BUTTON_NEGATIVE, negativeLabel, click);
		}
	}
}
