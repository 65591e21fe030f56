/*
 * Handler for the finish button: it applies the list choices to the static settings, then closes
 * the preferences activity; returning true marks the click as handled.
 */
package app.renladex;

import android.preference.Preference;

class FinishPreferenceListener
    implements Preference.OnPreferenceClickListener
{
    final AndromedaPreferencesActivity activity;
    
    FinishPreferenceListener(
        AndromedaPreferencesActivity activity)
    {
        this.activity = activity;
    }

	public boolean onPreferenceClick(Preference preference)
	{
    	activity.applyPreferences();
    	activity.finish();
    	return true;
    }

}
