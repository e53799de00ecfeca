/*
 * New-password screen. It reads the target email from the launching intent and keeps both password
 * fields, an HTTP client, a handler and an in-progress flag as public state. The reset button is
 * passed to ClickHandler action 10 with this activity.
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
 * New-password entry for the given email; the reset is handled by ClickHandler action 10.
 */
public class ResetPasswordActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public final String baseUrl = "https://code-sender.example";

    public final OkHttpClient httpClient = new OkHttpClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean requestInProgress = new AtomicBoolean(false);

    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public Button resetButton;
    public String email;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_pass);

        newPasswordInput = findViewById(R.id.ed_new_password);
        confirmPasswordInput = findViewById(R.id.ed_confirm_password);
        resetButton = findViewById(R.id.ed_reset);

        email = getIntent() != null ? getIntent().getStringExtra("extra_email") : null;
        // An empty string replaces null, so code that reads this field gets a string even when no
        // email was supplied.
        if (email == null) email = "";

        resetButton.setOnClickListener(new ClickHandler(10, this));
    }

}
