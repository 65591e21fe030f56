/*
 * Welcome click listener that returns false so the click continues to the activity's
 * onPreferenceTreeClick, which shows the welcome dialog.
 */
package app.renladex;

import android.preference.Preference;

class WelcomeClickListener
    implements Preference.OnPreferenceClickListener
{
    final AndromedaPreferencesActivity activity;
    
    WelcomeClickListener(
        AndromedaPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
	public boolean onPreferenceClick(
	    Preference pref)
	{
		return false;
	}

}
