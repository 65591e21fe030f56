/*
 * OK handler for the refresh-rate dialog; it does nothing beyond letting the dialog close.
 */
package app.renladex;

import android.content.DialogInterface;

class RefreshRateDialogListener
	implements DialogInterface.OnClickListener
{
	final RefreshRateClickListener owner;

	RefreshRateDialogListener(RefreshRateClickListener owner) {
		this.owner = owner;
	}

	public void onClick(
			DialogInterface dialog,
			int which)
	{
	}

}
