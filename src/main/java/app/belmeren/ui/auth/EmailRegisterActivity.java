/*
 * Registration screen. It keeps the email and password fields, an HTTP client, a main-thread
 * handler and an in-progress flag as public state. The register button is handed to ClickHandler
 * with action code 6 and this activity.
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
 * Email registration screen; submission is handled by ClickHandler action 6.
 */
public class EmailRegisterActivity extends BaseActivity {

    // OTP email service
    public final String baseUrl = "https://code-sender.example";

    public final OkHttpClient httpClient = new OkHttpClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts false. As an AtomicBoolean it can be set from a background response and read on the
     * main thread.
     */
    public final AtomicBoolean requestInProgress = new AtomicBoolean(false);

    public EditText emailInput;
    public EditText passwordInput;
    public Button registerButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_register);

        emailInput = findViewById(R.id.ed_email);
        passwordInput = findViewById(R.id.ed_password);
        registerButton = findViewById(R.id.ed_registration);

        registerButton.setOnClickListener(new ClickHandler(6, this));
    }

}
