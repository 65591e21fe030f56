/*
 * Robolectric tests that drive the settings activity through its preference items and dialogs,
 * then check the static settings on AndromedaPreferencesActivity and the refreshRequested flag on
 * AndromedaWallpaperService. Each test starts with the interval at 0 and the flag cleared, so what
 * it sees comes only from the activity's creation and its own steps. Clicks idle the main looper
 * so that dialogs they open exist before assertions read them. List choices are set straight on
 * the ListPreference, and the settings are checked after the "button" preference or back has been
 * used.
 */
package app.renladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndromedaPreferencesActivityTest {
	private AndromedaPreferencesActivity activity;

	@Before
	public void openSettings() {
		// Zero counts as unset; the first test expects the activity's creation to turn it into
		// 300000 ms.
		AndromedaPreferencesActivity.setRefreshInterval(0);
		AndromedaWallpaperService.refreshRequested = false;
		activity = Robolectric.setupActivity(AndromedaPreferencesActivity.class);
	}

	private void click(String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		// Runs whatever the click posted to the main looper, so a dialog it opens is there for the
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the stored value directly instead of tapping an entry in the list dialog.
	 */
	private void choose(String key, String value) {
		((ListPreference) activity.findPreference(key)).setValue(value);
	}

	/**
	 * Reads whichever AlertDialog was shown last, so it must come right after the click that opens
	 * the dialog under test.
	 */
	private String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithItsPreferencesAndAnUnsetRefreshRateOfFiveMinutes() {
		// Each key must exist and have a non-empty title; a missing key fails with a
		// NullPointerException on getTitle rather than an assertion message.
		for (String key : new String[] {"welcome", "refreshRate", "infoPosition", "enableLocation", "credits", "button"}) {
			Preference preference = activity.findPreference(key);
			assertTrue(key, preference.getTitle().length() > 0);
		}
		assertEquals(300000, AndromedaPreferencesActivity.getRefreshInterval());
		assertEquals("300000", ((ListPreference) activity.findPreference("refreshRate")).getValue());
	}

	@Test
	public void refreshRateShowsItsDialogAndTheChosenRateIsAppliedOnDone() {
		click("refreshRate");
		assertEquals(activity.getString(R.string.dialog_message), latestDialogMessage());
		// Cleared after the dialog opened, so the assertion below can only be met by what Done
		// does.
		AndromedaWallpaperService.refreshRequested = false;

		choose("refreshRate", "3600000");
		click("button");
		assertEquals(3600000, AndromedaPreferencesActivity.getRefreshInterval());
		assertTrue(AndromedaWallpaperService.refreshRequested);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chosenInfoPositionAndLocationDisplayAreApplied() {
		click("infoPosition");
		choose("infoPosition", "true");
		click("enableLocation");
		choose("enableLocation", "false");
		click("button");
		assertTrue(AndromedaPreferencesActivity.isInfoAtBottom());
		assertFalse(AndromedaPreferencesActivity.isLocationEnabled());
	}

	@Test
	public void backAppliesTheChosenValuesAndFinishes() {
		choose("refreshRate", "86400000");
		activity.onBackPressed();
		assertEquals(86400000, AndromedaPreferencesActivity.getRefreshInterval());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void welcomeOpensTheStoreListingWhenConnected() {
		click("welcome");
		assertEquals(activity.getString(R.string.welcome_message), latestDialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Only the scheme is checked, so any market: URI passes.
		assertEquals("market", started.getData().getScheme());
	}

	@Test
	public void creditsShowsAConnectionErrorWhenOfflineAndOkOnlyCloses() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for being offline; the positive button then gives a toast
		// instead of starting an activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		click("credits");
		assertEquals(activity.getString(R.string.credits_message), latestDialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Connection error.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Opened again to try the negative button: it must close the dialog without starting
		// anything or finishing the settings screen.
		click("credits");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
