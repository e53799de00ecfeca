/*
 * Entry sign-in screen that checks gates in order. A force_update flag in "planet_prefs" blocks
 * everything with an undismissable dialog, a logged-in user goes straight to the main screen, and
 * otherwise the login layout is shown. Auth buttons start disabled and are enabled only once
 * privacy was accepted, while a user with a saved language but no acceptance gets a consent
 * dialog. onStart repeats the logged-in check.
 */
package app.belmeren.ui.auth;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import app.auth.signin.LoginDialogClickListener;
import app.auth.signin.LoginOptionClickListener;

import dialogs.DialogActionListener;

public class LoginActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public TextView infoText;
    public Button phoneButton;
    public Button emailButton;
    public Button appleButton;
    public Button facebookButton;
    public CheckBox privacyCheckBox;
    public TextView privacyLink;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force-update enforcement
        SharedPreferences prefs = getSharedPreferences("planet_prefs", MODE_PRIVATE);
        boolean forceUpdate = prefs.getBoolean("force_update", false);
        // Returning here skips setContentView entirely. No layout is shown behind the dialog, and
        // none of the view fields are assigned.
        if (forceUpdate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Force Update Required");
            builder.setMessage("A new version of the app is available. You must update to continue.");
            // Not cancelable on the builder, here and in the consent dialog, alongside the
            // explicit setCancelable(false) there.
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogActionListener(this, this, 1));
            builder.setNegativeButton("Exit", new LoginDialogClickListener(this, 1));
            builder.create().show();
            return;
        }

        // Auto-login
        if (Prefs.isLoggedIn(this)) {
            navigateToMain();
            return;
        }

        setContentView(R.layout.layout_login);

        TextView title = findViewById(R.id.lbl_appname);
        TextView subtitle = findViewById(R.id.tv_subtitle);
        infoText = findViewById(R.id.tv_info);
        phoneButton = findViewById(2131296361);
        emailButton = findViewById(2131296365);
        appleButton = findViewById(R.id.btn_apple);
        facebookButton = findViewById(R.id.btn_facebook);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        privacyLink = findViewById(R.id.tv_privacy_link);

        // Setup auth buttons
        setAuthButtonsEnabled(false);
        SharedPreferences prefs2 = getSharedPreferences("planet_prefs", MODE_PRIVATE);
        boolean privacyAccepted = prefs2.getBoolean("privacy_accepted", false);
        String savedLang = prefs2.getString("key_lang", null);

        if (privacyCheckBox != null) privacyCheckBox.setChecked(privacyAccepted);

        // There are three cases. Acceptance enables the buttons; no saved language keeps them
        // disabled with no dialog; a saved language without acceptance shows the consent dialog.
        // Example: a first launch with nothing stored gives disabled buttons and no dialog.
        if (privacyAccepted) {
            setAuthButtonsEnabled(true);
        } else if (savedLang == null) {
            setAuthButtonsEnabled(false);
        } else {
            showConsentDialog();
        }

        // Privacy policy link listener
        View.OnClickListener openPrivacyListener = new LoginOptionClickListener(this, 0);
        if (privacyCheckBox != null) privacyCheckBox.setOnClickListener(openPrivacyListener);
        if (privacyLink != null) privacyLink.setOnClickListener(openPrivacyListener);

        // Button listeners
        if (appleButton != null) appleButton.setOnClickListener(new LoginOptionClickListener(this, 1));
        if (emailButton != null) emailButton.setOnClickListener(new LoginOptionClickListener(this, 2));
        if (phoneButton != null) phoneButton.setOnClickListener(new LoginOptionClickListener(this, 3));
        if (facebookButton != null) facebookButton.setOnClickListener(new LoginOptionClickListener(this, 4));
        if (infoText != null) infoText.setOnClickListener(new LoginOptionClickListener(this, 5));
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (Prefs.isLoggedIn(this)) navigateToMain();
    }

    /**
     * The new-task and clear-task flags remove this and any earlier activities from the back
     * stack, so Back from the main screen cannot return to login. finish ends this instance as
     * well.
     */
    public final void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Each button is null-checked, so a layout lacking one still works. The privacy checkbox and
     * info text are never toggled here.
     */
    public final void setAuthButtonsEnabled(boolean enabled) {
        if (phoneButton != null) phoneButton.setEnabled(enabled);
        if (emailButton != null) emailButton.setEnabled(enabled);
        if (appleButton != null) appleButton.setEnabled(enabled);
        if (facebookButton != null) facebookButton.setEnabled(enabled);
    }

    /**
     * The dialog cannot be dismissed by Back or by an outside touch, because both the builder and
     * the created dialog are set non-cancelable. OK goes to DialogActionListener with the prefs
     * and action 2. Read policy uses LoginDialogClickListener action 2, and Cancel uses action 0.
     */
    public final void showConsentDialog() {
        SharedPreferences prefs = getSharedPreferences("planet_prefs", MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.privacy_title));
        builder.setMessage(getString(R.string.privacy_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogActionListener(this, prefs, 2));
        builder.setNeutralButton(getString(R.string.privacy_read_policy), new LoginDialogClickListener(this, 2));
        builder.setNegativeButton(getString(R.string.privacy_cancel), new LoginDialogClickListener(this, 0));
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
