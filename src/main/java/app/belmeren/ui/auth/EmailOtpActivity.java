/*
 * Runs the email code-verification screen. It reads the target email and a flow name from the
 * launching intent, shows the email, limits the code field to digits, and wires verify and resend
 * to OtpClickListener actions 0 and 1. A resend countdown starts at once, and the resend button
 * stays disabled until the timer ends it. The timer is held in a field so it can be replaced or
 * cancelled.
 */
package app.belmeren.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

import app.auth.signin.OtpClickListener;
import app.auth.signin.OtpCountdownTimer;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class EmailOtpActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    // OTP email service
    public final String baseUrl = "https://code-sender.example";

    public final OkHttpClient httpClient = new OkHttpClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean isResending = new AtomicBoolean(false);
    public final AtomicBoolean isVerifying = new AtomicBoolean(false);

    public TextView emailText;
    public TextView timerText;
    public EditText otpInput;
    public Button verifyButton;
    public Button resendButton;

    /**
     * Holds the one active countdown, so that startResendCountdown and onDestroy can cancel it.
     */
    public CountDownTimer resendTimer;
    public String email;
    public String flow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_otp);

        emailText = findViewById(R.id.tv_email);
        timerText = findViewById(R.id.tv_otp_timer);
        otpInput = findViewById(R.id.ed_otp);
        verifyButton = findViewById(2131296387);
        resendButton = findViewById(R.id.btn_resend);

        Intent intent = getIntent();
        email = intent != null ? intent.getStringExtra("extra_email") : null;
        flow = intent != null ? intent.getStringExtra("extra_flow") : null;

        // A missing email becomes an empty string so the text view never receives null. flow is
        // left as is and may be null.
        if (email == null) {
            email = "";
        }
        emailText.setText(email);

        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        verifyButton.setOnClickListener(new OtpClickListener(this, 0));

        resendButton.setOnClickListener(new OtpClickListener(this, 1));

        // Start resend countdown
        startResendCountdown();
    }

    /**
     * Disables resend and shows the timer text before starting. Any earlier timer is cancelled
     * first, so two countdowns never drive the same views at once.
     */
    public final void startResendCountdown() {
        resendButton.setEnabled(false);
        timerText.setVisibility(View.VISIBLE);

        if (resendTimer != null) {
            resendTimer.cancel();
        }

        resendTimer = new OtpCountdownTimer(this).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from ticking after the activity is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

}
