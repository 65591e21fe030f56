/*
 * Positive-button handler of the welcome dialog that opens the app store page through the
 * activity's openMarketPage.
 */
package app.renladex;

import android.content.DialogInterface;

class WelcomeDialogOkListener
	implements DialogInterface.OnClickListener
{
	final AndromedaPreferencesActivity activity;

	WelcomeDialogOkListener(
			AndromedaPreferencesActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface overviewDialog, int ok)
	{
		activity.openMarketPage();
	}
}
