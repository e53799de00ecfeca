/*
 * Sets up the email sign-in form. It finds the email, password, help and back views and gives each
 * its own EmailLoginClickListener, told apart by index: 0 for back, 1 for help and 2 for login.
 * The HTTP client, main-thread handler and two flags are public activity state that those
 * listeners can reach through the activity passed to them.
 */
package app.belmeren.ui.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

import app.auth.signin.EmailLoginClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class EmailLoginActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    
    public final String baseUrl = "https://code-sender.example";
    
    public final OkHttpClient httpClient = new OkHttpClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags start false. AtomicBoolean lets them be read and set from a network callback
     * thread and from the main thread alike.
     */
    public final AtomicBoolean isLoading = new AtomicBoolean(false);
    public final AtomicBoolean requestInProgress = new AtomicBoolean(false);

    public EditText emailInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView helpLink;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_login);

        emailInput = findViewById(R.id.ed_email);
        passwordInput = findViewById(R.id.ed_password);
        loginButton = findViewById(R.id.ed_login);
        helpLink = findViewById(R.id.tv_need_help);

        View backView = findViewById(R.id.tv_back);
        // Each of these views is treated as optional. A layout without one simply leaves it with
        // no listener instead of throwing a NullPointerException.
        if (backView != null) {
            backView.setOnClickListener(new EmailLoginClickListener(this, 0));
        }

        if (helpLink != null) {
            helpLink.setOnClickListener(new EmailLoginClickListener(this, 1));
        }

        if (loginButton != null) {
            loginButton.setOnClickListener(new EmailLoginClickListener(this, 2));
        }
    }

}
