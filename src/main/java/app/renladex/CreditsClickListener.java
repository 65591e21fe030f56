/*
 * Credits click listener that returns false so the click continues to onPreferenceTreeClick, which
 * shows the credits dialog.
 */
package app.renladex;

import android.preference.Preference;

class CreditsClickListener
    implements Preference.OnPreferenceClickListener
{
    final AndromedaPreferencesActivity activity;

    CreditsClickListener(
        AndromedaPreferencesActivity activity)
    {
        this.activity = activity;
    }

	public boolean onPreferenceClick(
	    Preference preference)
	{
		return false;
	}

}
