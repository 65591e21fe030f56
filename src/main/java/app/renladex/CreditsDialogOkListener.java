/*
 * Positive-button handler of the credits dialog that sends the user to the app store page through
 * openMarketPage, which checks connectivity first.
 */
package app.renladex;

import android.content.DialogInterface;

class CreditsDialogOkListener
    implements DialogInterface.OnClickListener
{
    final AndromedaPreferencesActivity activity;
    
    CreditsDialogOkListener(
        AndromedaPreferencesActivity activity)
    {
        this.activity = activity;
    }

	public void onClick(DialogInterface dialog, int which) {
    	activity.openMarketPage();
	}
}
