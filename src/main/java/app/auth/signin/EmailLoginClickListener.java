/*
 * Handles three click actions on the email sign-in screen, chosen by the action code fixed at
 * construction: 0 opens the forgot-password screen, 1 opens registration, and any other value
 * submits the form. Submitting checks the email, then posts email and password to the login
 * endpoint, or posts the email alone to the OTP endpoint when the password is empty. Responses
 * arrive later in callback objects. Each click reads the activity's inputs, HTTP client, base URL
 * and handler. A separate flag on the activity for each path ignores new clicks while that path's
 * request is pending.
 */
package app.auth.signin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import app.belmeren.ui.auth.EmailLoginActivity;
import app.belmeren.ui.auth.EmailRegisterActivity;
import app.belmeren.ui.auth.ForgotPasswordRequestActivity;

import tasks.DialogRunnable;

import errors.ErrorRunnable;

import login.LoginCallback;

import androidx.appcompat.app.AlertDialog;
import compat.OtpRequestCallback;

import json.JsonBuilder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class EmailLoginClickListener implements View.OnClickListener {
    public final EmailLoginActivity activity;

    public EmailLoginClickListener(EmailLoginActivity activity2, int action) {
        this.action = action;
        this.activity = activity2;
    }

    /**
     * Selects the branch in onClick; 0 and 1 only navigate, and every other value submits the
     * form.
     */
    public final int action;

    @Override
    public final void onClick(View v) {
        String email;
        String password;
        EmailLoginActivity activity2 = this.activity;
        switch (action) {
            case 0:
                String email2 = activity2.emailInput.getText() != null ? activity2.emailInput.getText().toString().trim() : "";
                try {
                    Intent i = new Intent(activity2, ForgotPasswordRequestActivity.class);
                    if (!email2.isEmpty()) {
                        i.putExtra("extra_email_prefill", email2);
                    }
                    activity2.startActivity(i);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity2, activity2.getString(2131755180), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                int i2 = EmailLoginActivity.DEFAULT_VALUE;
                try {
                    activity2.startActivity(new Intent(activity2, EmailRegisterActivity.class));
                    return;
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(activity2, activity2.getString(2131755381), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                if (activity2.emailInput.getText() != null) {
                    email = activity2.emailInput.getText().toString().trim();
                } else {
                    email = "";
                }
                if (activity2.passwordInput.getText() != null) {
                    password = activity2.passwordInput.getText().toString().trim();
                } else {
                    password = "";
                }
                // The empty case is checked before the format, so each gets its own message; for
                // example "abc" passes the first check and fails EMAIL_ADDRESS.
                if (email.isEmpty()) {
                    Toast.makeText(activity2, activity2.getString(2131755151), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(activity2, activity2.getString(2131755149), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String baseUrl = activity2.baseUrl;
                    OkHttpClient client = activity2.httpClient;
                    // A non-empty password selects password login; an empty one sends an OTP
                    // request instead, guarded by isLoading rather than requestInProgress.
                    if (!password.isEmpty()) {
                        // A second click while a login is pending does nothing; the flag is set
                        // and the button disabled before the call is built, and this method does
                        // not reset either on the login path.
                        if (!activity2.requestInProgress.get()) {
                            activity2.requestInProgress.set(true);
                            activity2.loginButton.setEnabled(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
                            String message = activity2.getString(2131755416);
                            builder.setMessage(message);
                            builder.setCancelable(false);
                            // The dialog is not cancelable; it is shown by posting to the main
                            // handler, and the same instance goes to LoginCallback or
                            // ErrorRunnable.
                            AlertDialog ls = builder.create();
                            activity2.mainHandler.post(new DialogRunnable(13, ls));
                            try {
                                JsonBuilder json = new JsonBuilder();
                                json.put(email, "email");
                                json.put(password, "password");
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                                // enqueue returns at once; the response is delivered later to
                                // LoginCallback, which also receives the email.
                                client.newCall(new Request.Builder().url(baseUrl + "/auth/login").post(body).header("Accept", "application/json").build()).enqueue(new LoginCallback(activity2, ls, email));
                                return;
                            } catch (Exception e3) {
                                activity2.mainHandler.post(new ErrorRunnable(4, activity2, ls));
                                return;
                            }
                        } else {
                            return;
                        }
                    } else if (!activity2.isLoading.get()) {
                        activity2.isLoading.set(true);
                        activity2.loginButton.setEnabled(false);
                        try {
                            JsonBuilder json2 = new JsonBuilder();
                            json2.put(email, "email");
                            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json2.toString());
                            // Only the email is sent here, to baseUrl + "/send-otp", and
                            // OtpRequestCallback receives the activity, the email and 7.
                            client.newCall(new Request.Builder().url(baseUrl + "/send-otp").post(body2).header("Accept", "application/json").build()).enqueue(new OtpRequestCallback(activity2, email, 7));
                            return;
                        } catch (Exception e4) {
                            activity2.isLoading.set(false);
                            if (activity2.loginButton != null) {
                                activity2.loginButton.setEnabled(true);
                            }
                            Toast.makeText(activity2, activity2.getString(2131755158), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        return;
                    }
                }
        }
    }
}
