/*
 * Confirm button of the account-deletion dialog. It picks an auth token, shows a progress dialog
 * and queues a request to the delete endpoint. The progress dialog, the alternate endpoint, the
 * provider and the token are handed to the success and error callbacks, which carry on from there.
 * Any kind other than 2 does nothing.
 */
package listener;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.volley.toolbox.Volley;

import app.belmeren.PreferencesUtil;
import app.belmeren.R;
import app.belmeren.account.AccountDeleteCallback;
import app.belmeren.account.AccountDeleteErrorCallback;
import app.belmeren.account.ProviderJsonRequest;
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;
import app.belmeren.utils.Prefs;

/**
 * Positive button of a confirm dialog; kind 2 deletes the account on PersonalDetailsActivity.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    static final String DELETE_URL = "https://api.profiles.example/account";
    // Retried once here when the first service answers 400, 404 or 405.
    static final String FALLBACK_URL = "https://accounts-mailer.example/account";

    public final PersonalDetailsActivity activity;
    public final int kind;

    public ConfirmDialogListener(PersonalDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2: {
                // The provider decides which stored token is used, and it is also passed along
                // with the request.
                String provider = PreferencesUtil.getProvider(activity);
                // The provider's token, else the stored JWT, sent as "Bearer <token>".
                String stored = PreferencesUtil.getAuthorizationHeaderForProvider(activity, provider);
                // When no provider token is stored, the JWT is used instead. If both are missing,
                // the request goes out with a null token.
                if (stored == null) stored = Prefs.getJwtToken(activity);
                String authToken = stored == null ? null : PersonalDetailsActivity.formatBearerToken(stored);
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.deleting_account));
                // Not cancelable, so a back press cannot close it while the request runs.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // A new request queue is created on each confirm.
                Volley.newRequestQueue(activity).add(new ProviderJsonRequest(DELETE_URL,
                        new AccountDeleteCallback(activity, progressDialog),
                        new AccountDeleteErrorCallback(activity, false, FALLBACK_URL, progressDialog, provider, authToken, authToken),
                        provider, authToken));
                break;
            }
        }
    }
}
