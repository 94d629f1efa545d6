/*
 * A callback that receives the index and view of a flipped-to item.
 */
package com.w3i.offerwall.listeners;

import android.view.View;

public interface OnFlipListener {

	void onFlip(int index, View view);
}
