package app.belmeren.account;

import android.content.DialogInterface;

import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;

/**
 * Click handler that only closes the dialog; it performs no action of its own.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do here; only the activity class is touched.
        int i = PersonalDetailsActivity.DEFAULT_VALUE;
    }
}
