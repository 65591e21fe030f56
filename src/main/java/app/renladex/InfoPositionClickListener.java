/*
 * Click listener for the info position list that restores its Bottom/Top entries, copies the
 * stored value into the static info-at-bottom setting, and then runs applyPreferences, which reads
 * all three lists again. It runs on the tap that opens the list, so the value it reads is the one
 * selected before this tap.
 */
package app.renladex;

import android.preference.ListPreference;
import android.preference.Preference;

class InfoPositionClickListener
    implements Preference.OnPreferenceClickListener
{
    final AndromedaPreferencesActivity activity;

    InfoPositionClickListener(
        AndromedaPreferencesActivity activity)
    {
        this.activity = activity;
    }

	public boolean onPreferenceClick(Preference pref) {
    	// set up info position values. 
	    final CharSequence[] infoEntries = {"Bottom",  "Top"};
	    final CharSequence[] infoEntryValues = {"true", "false"};
	    ((ListPreference) activity.infoPositionPref).setEntries(infoEntries);
	    ((ListPreference) activity.infoPositionPref).setEntryValues(infoEntryValues);
	    ((ListPreference) activity.infoPositionPref).setDefaultValue("false");
    	try{
    		activity.setInfoAtBottom(
             Boolean.parseBoolean(((ListPreference) activity.infoPositionPref).getValue())
            );
    	}
        catch (
    	    Exception e)
    	{
    		activity.setInfoAtBottom(true);
    		((ListPreference) activity.infoPositionPref).setDefaultValue("Top");
    		((ListPreference) activity.infoPositionPref).setValue("false");
    	}
    	activity.applyPreferences();
    	return true;
    }

}
