/*
 * Do-nothing handler for the credits dialog's OK button; the dialog dismisses itself after any
 * button click.
 */
package app.renladex;

import android.content.DialogInterface;

class CreditsDialogCancelListener
	implements DialogInterface.OnClickListener
{
	final AndromedaPreferencesActivity activity;

	CreditsDialogCancelListener(
			AndromedaPreferencesActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int ok)
	{
	}
}
