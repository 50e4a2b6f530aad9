/*
 * Opens the premium screen through the main screen's button, as a user would, and checks its texts
 * and the two outcomes of tapping the purchase view. The billing helper answers every purchase
 * flow with a failure unless recordPurchase was called for that product, so each test sets its
 * outcome through that call.
 */
package com.belrorio.photoscheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrorio.photoscheduler.util.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	PremiumActivity openFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicking only records the intent in the shadow; the activity still has to be built from
		// it.
		main.findViewById(R.id.bPremium).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Building from the captured intent passes on whatever extras the main screen put into it.
		return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
	}

	String text(PremiumActivity premium, int id) {
		return ((TextView) premium.findViewById(id)).getText().toString();
	}

	@Test
	public void screenShowsItsTextsAndATapEndsUnpaid() {
		PremiumActivity premium = openFromMain();

		assertEquals(premium.getString(R.string.premium_title), text(premium, R.id.tPremiumTitle));
		assertEquals(premium.getString(R.string.premium_message), text(premium, R.id.tPremiumMessage));
		assertTrue(text(premium, R.id.tPremiumDetail).contains(premium.getString(R.string.app_name)));

		// With nothing recorded the purchase flow fails: the user stays unpaid and no toast
		// appears.
		premium.findViewById(R.id.vPremium).performClick();

		assertFalse(Globals.isPremiumUser(premium));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void recordedPurchaseMakesThePremiumUser() {
		PremiumActivity premium = openFromMain();
		// mHelper is this activity's own helper, so the record affects its next purchase flow.
		premium.mHelper.recordPurchase("com.belrorio.photoscheduler.inapp.premium");

		premium.findViewById(R.id.vPremium).performClick();
		assertEquals(premium.getString(R.string.inapp_thanks), ShadowToast.getTextOfLatestToast());
		// Premium is checked on the application context, showing the state is kept beyond the
		// activity.
		assertTrue(Globals.isPremiumUser(RuntimeEnvironment.getApplication()));

		// A second tap finds the user already premium and shows a different toast instead of
		// buying again.
		premium.findViewById(R.id.vPremium).performClick();
		assertEquals(premium.getString(R.string.you_are_already_a_premium_user), ShadowToast.getTextOfLatestToast());
	}
}
