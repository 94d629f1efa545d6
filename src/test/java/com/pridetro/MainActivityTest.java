/*
 * Checks that the main screen shows the logged-in user's 1500 points zero-padded to eight digits
 * and wires a click listener to each of the three footer tabs.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsHeaderPointsAndFooterTabs() {
		logIn();
		Activity main = startApp();
		assertEquals("00001500", ((TextView) main.findViewById(R.id.tvEarnPointNum)).getText().toString());
		assertTrue(main.findViewById(R.id.footer_today_tab).hasOnClickListeners());
		assertTrue(main.findViewById(R.id.footer_earn_point_tab).hasOnClickListeners());
		assertTrue(main.findViewById(R.id.footer_prize_shop_tab).hasOnClickListeners());
	}
}
