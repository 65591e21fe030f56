/*
 * Handler for the welcome dialog's OK button; it does nothing, and the dialog dismisses itself
 * after the click.
 */
package app.renladex;

import android.content.DialogInterface;

class WelcomeDialogCancelListener
	implements DialogInterface.OnClickListener
{
	final AndromedaPreferencesActivity activity;

	WelcomeDialogCancelListener(
			AndromedaPreferencesActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface overviewDialog, int ok)
	{
	}
}
