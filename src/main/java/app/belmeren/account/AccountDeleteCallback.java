/*
 * Handles a successful account-deletion response: it dismisses the progress dialog, shows a short
 * toast, clears stored preferences and the saved JWT, then opens the login screen and finishes the
 * current activity. The response body is not read.
 */
package app.belmeren.account;

import com.android.volley.Response;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import app.belmeren.PreferencesUtil;
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.utils.Prefs;

public final class AccountDeleteCallback implements Response.Listener<String> {
    public final PersonalDetailsActivity activity;
    public final ProgressDialog progressDialog;

    public AccountDeleteCallback(PersonalDetailsActivity activity2, ProgressDialog progressDialog2) {
        this.activity = activity2;
        this.progressDialog = progressDialog2;
    }

    @Override
    public final void onResponse(String response) {
        int i = PersonalDetailsActivity.DEFAULT_VALUE;
        PersonalDetailsActivity activity2 = this.activity;
        this.progressDialog.dismiss();
        Toast.makeText(activity2, "\u062d\u0633\u0627\u0628 \u062d\u0630\u0641 \u0634\u062f", Toast.LENGTH_SHORT).show();
        // Each clear has its own try, so a failure in the first still lets the token be cleared
        // and the navigation happen.
        try {
            PreferencesUtil.clearAll(activity2);
        } catch (Exception e) {
        }
        try {
            Prefs.clearJwtToken(activity2);
        } catch (Exception e2) {
        }
        Intent i2 = new Intent(activity2, LoginActivity.class);
        // Back cannot return to the deleted account's screens.
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity2.startActivity(i2);
        activity2.finish();
    }
}
