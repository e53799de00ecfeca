/*
 * Handles a failed account-deletion request. It reads the HTTP status and body from the error. A
 * 400, 404 or 405 on the first attempt triggers one more DELETE. A 401 clears stored credentials
 * and goes to login, and any other status is shown with the body in a long toast. The retry's
 * error callback is built with retried true and a null url, so a second failure can never start a
 * third attempt.
 */
package app.belmeren.account;

import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import app.belmeren.PreferencesUtil;
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.utils.Prefs;

public final class AccountDeleteErrorCallback implements ErrorListener {
    public final PersonalDetailsActivity activity;
    public final String authToken;
    public final String provider;
    public final String refreshToken;
    /**
     * True on the second attempt; together with a null url it blocks any further retry.
     */
    public final boolean retried;
    public final ProgressDialog progressDialog;
    public final String url;

    public AccountDeleteErrorCallback(PersonalDetailsActivity activity2, boolean retried2, String url2, ProgressDialog progressDialog2, String provider2, String authToken2, String refreshToken2) {
        this.activity = activity2;
        this.retried = retried2;
        this.url = url2;
        this.progressDialog = progressDialog2;
        this.provider = provider2;
        this.authToken = authToken2;
        this.refreshToken = refreshToken2;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        int i = PersonalDetailsActivity.DEFAULT_VALUE;
        PersonalDetailsActivity activity2 = this.activity;
        // Stays -1 when the error carries no network response, as with a timeout or no connection,
        // so such errors skip both the retry and the 401 branch and show -1 in the toast.
        int statusCode = -1;
        String body = "";
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                statusCode = response.statusCode;
                if (response.data != null) {
                    // Decoded with the platform default charset.
                    body = new String(response.data);
                }
            }
        } catch (Exception e) {
        }
        boolean shouldRetry = !this.retried && this.url != null && (statusCode == 404 || statusCode == 405 || statusCode == 400);
        if (shouldRetry) {
            // The retry goes on a new request queue built from the activity and reuses the same
            // dialog, provider and auth token; refreshToken is only passed on to the new error
            // callback.
            Volley.newRequestQueue(activity2).add(new ProviderJsonRequest(this.url, new AccountDeleteCallback(activity2, this.progressDialog), new AccountDeleteErrorCallback(activity2, true, null, this.progressDialog, this.provider, this.authToken, this.refreshToken), this.provider, this.authToken));
            return;
        }
        // The dialog is dismissed only after the retry was ruled out, so it stays up across a
        // retry.
        this.progressDialog.dismiss();
        // A 401 clears both stores, each in its own try so one failure does not stop the other,
        // then clears the task and opens login.
        if (statusCode == 401) {
            try {
                PreferencesUtil.clearAll(activity2);
            } catch (Exception e2) {
            }
            try {
                Prefs.clearJwtToken(activity2);
            } catch (Exception e3) {
            }
            Toast.makeText(activity2, "\u0639\u062f\u0645 \u062f\u0633\u062a\u0631\u0633\u06cc (401). \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity2, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity2.startActivity(intent);
            activity2.finish();
            return;
        }
        Toast.makeText(activity2, "\u062e\u0637\u0627: " + statusCode + "\n" + body, Toast.LENGTH_LONG).show();
    }
}
