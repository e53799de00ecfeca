package dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.belmeren.ui.auth.LoginActivity;

/* Positive button of the login dialogs; kind 1 is the force-update dialog, kind 2 the consent dialog. */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;
    public final Object target;
    public final int kind;

    public DialogActionListener(LoginActivity activity, Object target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 1: {
                // Opens the app's page in the store app.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                // Kind 1 does not dismiss the dialog here.
                return;
            }
            // Every kind other than 1 counts as consent; target must then be the planet_prefs
            // SharedPreferences.
            default: {
                // Consent given: stored in planet_prefs, where LoginOptionClickListener checks it.
                ((SharedPreferences) target).edit().putBoolean("privacy_accepted", true).apply();
                // The box is ticked to match the stored consent; it may be absent from the layout.
                if (activity.privacyCheckBox != null) activity.privacyCheckBox.setChecked(true);
                // Enabled only after the flag is written, so a login started now finds consent
                // given.
                activity.setAuthButtonsEnabled(true);
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
