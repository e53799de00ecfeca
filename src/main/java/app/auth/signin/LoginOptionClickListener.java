/*
 * Handles clicks on the login screen's buttons, with the target chosen by the action code fixed at
 * construction. Code 0 shows the consent dialog, 1 to 3 open email, phone or Google login, and 4
 * marks the user logged in and goes to the main screen. Any other code opens Help. Codes 1 to 4
 * first read the privacy_accepted flag from the private planet_prefs file and only proceed when it
 * is true. Otherwise they show a toast asking the user to accept the privacy policy.
 */
package app.auth.signin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.belmeren.R;
import app.belmeren.ui.auth.EmailLoginActivity;
import app.belmeren.ui.auth.GoogleSignInActivity;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.ui.auth.PhoneLoginActivity;
import app.belmeren.ui.help.HelpActivity;
import app.belmeren.utils.Prefs;

/* Click handler for the login screen buttons; action selects which button was pressed. */
public final class LoginOptionClickListener implements View.OnClickListener {
    /**
     * Values 0 to 4 map to the cases below; any other value opens Help, so a new button needs its
     * own case before the default.
     */
    public final int action;
    public final LoginActivity activity;

    public LoginOptionClickListener(LoginActivity loginActivity, int i) {
        this.action = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                LoginActivity activity = this.activity;
                int i = LoginActivity.DEFAULT_VALUE;
                // Showing the consent dialog is not gated, since that dialog is where the privacy
                // flag gets accepted.
                activity.showConsentDialog();
                return;
            }
            case 1: {
                LoginActivity activity = this.activity;
                int i2 = LoginActivity.DEFAULT_VALUE;
                // The flag defaults to false, so a fresh install with no saved value is treated as
                // not having accepted and cannot start any login.
                if (activity.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false)) {
                    try {
                        activity.startActivity(new Intent(activity, EmailLoginActivity.class));
                    } catch (Exception e) {
                        // A failed start is caught and shown as a short toast instead of crashing
                        // the click handler; cases 2, 3 and the Help case do the same.
                        Toast.makeText(activity, "Cannot open Email login", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_accept_privacy_policy_first), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                LoginActivity activity = this.activity;
                int i3 = LoginActivity.DEFAULT_VALUE;
                if (activity.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false)) {
                    try {
                        activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
                    } catch (Exception e2) {
                        Toast.makeText(activity, "Cannot open Phone login", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_accept_privacy_policy_first), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                LoginActivity activity = this.activity;
                int i4 = LoginActivity.DEFAULT_VALUE;
                if (activity.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false)) {
                    try {
                        // Google login runs in its own activity, which sets the logged-in flag and
                        // moves to the main screen when it completes.
                        activity.startActivity(new Intent(activity, GoogleSignInActivity.class));
                    } catch (Exception e3) {
                        Toast.makeText(activity, "Cannot start Google login", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_accept_privacy_policy_first), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                LoginActivity activity = this.activity;
                int i5 = LoginActivity.DEFAULT_VALUE;
                if (activity.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false)) {
                    // Unlike the other login routes, this one marks the user logged in directly,
                    // with no further screen, before handing navigation to the activity.
                    Prefs.setLoggedIn(activity, true);
                    activity.navigateToMain();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_accept_privacy_policy_first), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                LoginActivity activity = this.activity;
                int i6 = LoginActivity.DEFAULT_VALUE;
                activity.getClass();
                try {
                    // Help needs no privacy acceptance, so it stays reachable even before the user
                    // consents.
                    activity.startActivity(new Intent(activity, HelpActivity.class));
                } catch (Exception e4) {
                    Toast.makeText(activity, "Cannot open Help", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
