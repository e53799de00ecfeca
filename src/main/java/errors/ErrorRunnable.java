package errors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.belmeren.R;
import app.belmeren.ui.auth.EmailLoginActivity;
import app.belmeren.ui.auth.LoginActivity;

/**
 * Kind 4: the email login could not be sent; closes its dialog (extra), frees the screen (owner)
 * and tells the user. Kind 6: force update; owner opens LoginActivity, which shows the blocking
 * update dialog, and closes.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ErrorRunnable(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Any kind other than 4 takes the force-update path; owner must then be an Activity and
        // extra a Context.
        if (kind == 4) {
            EmailLoginActivity activity = (EmailLoginActivity) owner;
            ((AlertDialog) extra).dismiss();
            // Cleared so a new attempt can start; the button is enabled again for the same reason.
            activity.requestInProgress.set(false);
            if (activity.loginButton != null) activity.loginButton.setEnabled(true);
            Toast.makeText(activity, activity.getString(R.string.error_network), Toast.LENGTH_LONG).show();
        } else {
            Activity activity = (Activity) owner;
            activity.startActivity(new Intent((Context) extra, LoginActivity.class));
            // Finished after LoginActivity is started, so back does not return to this screen.
            activity.finish();
        }
    }
}
