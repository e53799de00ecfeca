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
                PersonalDetailsActivity activity2 = this.activity;
                String provider = PreferencesUtil.getProvider(activity2);
                // The provider's token, else the stored JWT, sent as "Bearer <token>".
                String stored = PreferencesUtil.getAuthorizationHeaderForProvider(activity2, provider);
                if (stored == null) stored = Prefs.getJwtToken(activity2);
                String authToken = stored == null ? null : PersonalDetailsActivity.formatBearerToken(stored);
                ProgressDialog progressDialog = new ProgressDialog(activity2);
                progressDialog.setMessage(activity2.getString(R.string.deleting_account));
                progressDialog.setCancelable(false);
                progressDialog.show();
                Volley.newRequestQueue(activity2).add(new ProviderJsonRequest(DELETE_URL,
                        new AccountDeleteCallback(activity2, progressDialog),
                        new AccountDeleteErrorCallback(activity2, false, FALLBACK_URL, progressDialog, provider, authToken, authToken),
                        provider, authToken));
                break;
            }
        }
    }
}
