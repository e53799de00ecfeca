/*
 * Password-reset request screen. It finds the email field and send button, may fill the email in
 * from the launching intent, and passes the button to ClickHandler with action 7 and this
 * activity.
 */
package app.belmeren.ui.auth;

import app.ui.click.ClickHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

/**
 * Screen that asks for a password-reset email; sending is handled by ClickHandler action
 * 7.
 */
public class ForgotPasswordRequestActivity extends BaseActivity {
    public final String baseUrl = "https://code-sender.example";

    public final OkHttpClient httpClient = new OkHttpClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean requestInProgress = new AtomicBoolean(false);

    public EditText emailInput;
    public Button sendButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forget_pass_req);

        emailInput = findViewById(R.id.ed_email);
        sendButton = findViewById(2131296385);

        // The prefill is applied only when the extra is present and non-empty, so a missing or
        // blank value leaves the field for the user. getIntent is null-checked before reading.
        String prefillEmail = getIntent() != null ? getIntent().getStringExtra("extra_email_prefill") : null;
        if (prefillEmail != null && !prefillEmail.isEmpty()) {
            emailInput.setText(prefillEmail);
        }

        sendButton.setOnClickListener(new ClickHandler(7, this));
    }

}
