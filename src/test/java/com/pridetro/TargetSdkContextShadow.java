package com.pridetro;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Host part: implicit service intents are refused only from targetSdkVersion 21 on, as on the platform. */
@Implements(className = "android.app.ContextImpl")
public class TargetSdkContextShadow extends ShadowContextImpl {

	@Implementation
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
