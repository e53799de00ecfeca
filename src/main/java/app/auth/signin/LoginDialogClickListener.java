/*
 * Handles button presses for the login screen's dialogs, with behaviour chosen by the action code
 * fixed at construction. Codes 0 and 1 both dismiss the dialog and close the app's activities. Any
 * other code opens the in-app privacy policy screen. If that screen cannot start, it falls back to
 * a browser view of the policy page.
 */
package app.auth.signin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.ui.misc.PrivacyPolicyActivity;

/* Button handler for the login dialogs; action selects which button was pressed. */
public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Only 0 and 1 have their own branch; every other value, including negatives, takes the
     * privacy-policy path.
     */
    public final int action;
    public final LoginActivity activity;

    public LoginDialogClickListener(LoginActivity loginActivity, int i) {
        this.action = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0: {
                LoginActivity activity = this.activity;
                int i2 = LoginActivity.DEFAULT_VALUE;
                activity.getClass();
                dialogInterface.dismiss();
                // finishAffinity finishes this activity and every activity below it in the task
                // with the same affinity, so declining leaves the app instead of returning to an
                // earlier screen.
                activity.finishAffinity();
                return;
            }
            case 1: {
                LoginActivity activity = this.activity;
                int i3 = LoginActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                activity.finishAffinity();
                return;
            }
            default: {
                LoginActivity activity = this.activity;
                int i4 = LoginActivity.DEFAULT_VALUE;
                activity.getClass();
                try {
                    activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                } catch (Exception e) {
                    // Fall back to the web version of the privacy policy
                    try {
                        // This fallback needs an app that handles ACTION_VIEW for a web URL; if
                        // none can, the second catch swallows the error and the press does
                        // nothing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/privacy-policy.html")));
                    } catch (Exception e2) {
                    }
                }
                return;
            }
        }
    }
}
