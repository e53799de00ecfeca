/*
 * Phone sign-in screen. The send-code button goes to ClickHandler action 9, and a resend countdown
 * is restored from the last stored request time. A result with request code 1001 decides where the
 * user goes next. With a token, the JWT and logged-in flag are saved. The user then goes to the
 * main screen if the profile is complete, or otherwise to CompleteProfileActivity with the phone
 * as user id.
 */
package app.belmeren.ui.auth;

import app.ui.click.ClickHandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.belmeren.R;
import app.belmeren.network.CompleteProfileActivity;
import app.belmeren.ui.base.BaseActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import app.auth.signin.OtpCountdownTimer;

public class PhoneLoginActivity extends BaseActivity {

    // Server
    public final String baseUrl = "https://api.backend-host.example/";

    public EditText phoneInput;
    public Button sendCodeButton;
    public CountDownTimer resendTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_login);

        phoneInput = findViewById(R.id.ed_phone);
        sendCodeButton = findViewById(2131296383);
        TextView note = findViewById(R.id.tv_note);

        sendCodeButton.setOnClickListener(new ClickHandler(9, this));

        // Restore countdown
        long lastRequest = Prefs.getLastPhoneRequestTime(this);
        long now = System.currentTimeMillis();
        // The cooldown is 120000 ms. Example: a request 45 s ago gives 120000 − 45000 = 75000 ms
        // left, so the button stays disabled for 75 s. A request more than two minutes ago gives
        // zero or less, and no timer starts.
        long remaining = 120000L - (now - lastRequest);
        if (remaining > 0) startResendCountdown(remaining);
    }

    /**
     * Disables the button and cancels any running timer before starting a new one, so only one
     * countdown exists at a time. The remaining time is passed to OtpCountdownTimer.
     */
    public final void startResendCountdown(long remainingMs) {
        sendCodeButton.setEnabled(false);
        if (resendTimer != null) resendTimer.cancel();

        resendTimer = new OtpCountdownTimer(this, remainingMs).start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String jwtValue = null;
            String uidValue = null;
            boolean profileCompleted = false;

            if (data != null) {
                jwtValue = data.getStringExtra("jwt");
                uidValue = data.getStringExtra("phone");
                profileCompleted = data.getBooleanExtra("profile_completed", false);
            }

            // A non-empty token is required before anything is saved. Any failure while storing is
            // swallowed, so navigation still happens.
            if (jwtValue != null && !jwtValue.isEmpty()) {
                try {
                    Prefs.setJwtToken(this, jwtValue);
                    Prefs.setLoggedIn(this, true);
                } catch (Throwable ignored) {}

                if (profileCompleted) {
                    Toast.makeText(this, getString(R.string.profile_submitted_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Without a phone value nothing happens and the user stays on this screen. If
                    // starting the profile screen throws, the main screen is opened instead.
                    if (uidValue != null && !uidValue.isEmpty()) {
                        try {
                            Intent intent = new Intent(this, CompleteProfileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("user_id", uidValue);
                            intent.putExtra("provider", "phone");
                            startActivity(intent);
                            finish();
                        } catch (Exception ignored) {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else if (profileCompleted) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the screen is destroyed.
        if (resendTimer != null) resendTimer.cancel();
    }

}
