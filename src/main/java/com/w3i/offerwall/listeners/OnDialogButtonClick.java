/*
 * The callback that CustomAlertDialog calls with itself and the pressed button's which code.
 */
package com.w3i.offerwall.listeners;

import android.content.DialogInterface;

public interface OnDialogButtonClick {

	void onClick(DialogInterface dialog, int which);
}
