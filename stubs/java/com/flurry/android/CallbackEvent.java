// Stand-in for the Flurry SDK's CallbackEvent: carries the type a test gives it.
package com.flurry.android;

public class CallbackEvent {
	private int type;

	public CallbackEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
