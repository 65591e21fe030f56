/*
 * Click listener for the location list that restores the On/Off entries, copies the stored value
 * into the static location setting, then calls applyPreferences to read every list again. As with
 * the other lists, the value it reads is the one chosen before this tap opened the dialog.
 */
package app.renladex;

import android.preference.ListPreference;
import android.preference.Preference;

class LocationClickListener 
	implements Preference.OnPreferenceClickListener
{
	final AndromedaPreferencesActivity activity;

	LocationClickListener(
			AndromedaPreferencesActivity activity)
	{
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference pref) {
		final CharSequence[] locationEntries = {"On", "Off"};
		final CharSequence[] locationEntryValues = {"true", "false"};
		((ListPreference) activity.locationPref).setEntries(locationEntries);
		((ListPreference) activity.locationPref).setEntryValues(locationEntryValues);
		((ListPreference) activity.locationPref).setDefaultValue("true");
		try {
			activity.setLocationEnabled(Boolean.parseBoolean(((ListPreference) activity.locationPref).getValue()));
		}
		catch (Exception e)
		{
			activity.setLocationEnabled(true);
			((ListPreference) activity.locationPref).setDefaultValue("On");
			((ListPreference) activity.locationPref).setValue("true");
		}
		activity.applyPreferences();
		return true;
	}

}
