/*
 * Click listener for the refresh-rate list that shows an explanatory dialog, restores the seven
 * interval entries, copies the stored value into the static refresh interval and then calls
 * applyPreferences. Returning true keeps the click from reaching onPreferenceTreeClick.
 */
package app.renladex;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;

class RefreshRateClickListener implements Preference.OnPreferenceClickListener
{
	final AndromedaPreferencesActivity activity;

	RefreshRateClickListener(
			AndromedaPreferencesActivity activity)
	{
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference pref) {
		// pop up info about the refresh rate.
		AlertDialog.Builder   refreshDialogBuilder = new AlertDialog.Builder(activity);
		refreshDialogBuilder.setMessage(R.string.dialog_message)
		.setPositiveButton(R.string.ok, new RefreshRateDialogListener(this));
		AlertDialog refreshDialog = refreshDialogBuilder.create();
		refreshDialog.show();

		// set up refresh rate values.
		final CharSequence[] entries = {"5 minutes", "10 minutes", "30 minutes",
				"1 hour",     "4 hours",  "8 hours",     "24 hours"};
		final CharSequence[] entryValues = {"300000",    "600000",    "1800000",
				"3600000",    "14400000", "28800000",    "86400000"};

		((ListPreference) pref).setEntries(entries);
		((ListPreference) pref).setEntryValues(entryValues);
		// A missing or non-numeric value makes Long.valueOf throw, so the list is reset to 300000
		// ms, five minutes; either path also raises the service's refreshRequested flag through
		// setRefreshInterval.
		try {
			activity.setRefreshInterval(Long.valueOf(((ListPreference) pref).getValue()));
		}
		catch (Exception e)
		{
			activity.setRefreshInterval(300000);
			((ListPreference) pref).setDefaultValue("300000");
			((ListPreference) pref).setValue("300000");
		}
		activity.applyPreferences();
		return true;
	}

}
