/*
 * Handles, on the UI thread, the HTTP result of one of five email sign-in requests, with kind
 * choosing the branch. Each branch takes its activity from the OtpRequestCallback payload. It
 * clears that activity's in-progress flag and re-enables its button before looking at the
 * response, so the user can retry whatever the outcome. A successful result either stores a token
 * through Prefs and PreferencesUtil and opens the next screen, or moves to the next step of the
 * flow. A failure shows a toast taken from the body's message or error field, or from a string
 * resource. What body and userId hold depends on kind, as noted in each branch.
 */
package app.auth.signin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import app.belmeren.PreferencesUtil;
import app.belmeren.network.CompleteProfileActivity;
import app.belmeren.ui.auth.EmailLoginActivity;
import app.belmeren.ui.auth.EmailOtpActivity;
import app.belmeren.ui.auth.EmailRegisterActivity;
import app.belmeren.ui.auth.ForgotPasswordRequestActivity;
import app.belmeren.ui.auth.ResetPasswordActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import tasks.DialogRunnable;
import listeners.AddToCartListener;
import compat.OtpRequestCallback;
import json.JsonBuilder;

import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds one finished response; run() must be called on the main thread because every branch
 * touches views and shows toasts.
 */
public final class LoginResponseTask implements Runnable {
    /**
     * Selects the branch of run(): 0 for EmailLoginActivity, 1 for EmailOtpActivity, 2 for
     * EmailRegisterActivity, 3 for ForgotPasswordRequestActivity and any other value for
     * ResetPasswordActivity; a kind that does not match the payload's activity makes the cast
     * throw ClassCastException.
     */
    public final int kind;
    /**
     * Must be an OtpRequestCallback whose payload is the activity matching kind, since every
     * branch casts both.
     */
    public final Callback callback;
    public final Response response;
    /**
     * Raw response text in kinds 1, 2 and default, but the email address in kinds 0 and 3.
     */
    public final String body;
    /**
     * Raw response text in kinds 0 and 3, the email in kind 2 and default, and the user id in kind
     * 1.
     */
    public final String userId;

    public LoginResponseTask(Callback callback, Response response, String body, String userId, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.response = response;
        this.body = body;
        this.userId = userId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Here body carries the email and userId the response text, the reverse of kinds
                // 1, 2 and default.
                String email = body;
                String responseBody = userId;
                OtpRequestCallback requestCallback = (OtpRequestCallback) callback;
                final EmailLoginActivity loginActivity = (EmailLoginActivity) requestCallback.payload;
                // Reset before anything else so the button works again on every outcome;
                // loginButton may be null, hence the check.
                loginActivity.isLoading.set(false);
                if (loginActivity.loginButton != null) {
                    loginActivity.loginButton.setEnabled(true);
                }
                // Success depends only on the status code; on this path the response text is never
                // read.
                if (response.isSuccessful()) {
                    Toast.makeText(loginActivity, loginActivity.getString(2131755333), Toast.LENGTH_LONG).show();
                    // The provider is recorded as email before the code has been verified.
                    PreferencesUtil.saveProvider(loginActivity, "email");
                    try {
                        Intent intent = new Intent(loginActivity, EmailOtpActivity.class);
                        intent.putExtra("extra_email", email);
                        // The flow strings sent to EmailOtpActivity are login, register and forgot
                        // across kinds 0, 2 and 3; kind 1 compares otpActivity.flow only against
                        // register and forgot.
                        intent.putExtra("extra_flow", "login");
                        loginActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(loginActivity, loginActivity.getString(2131755330), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(loginActivity, loginActivity.getString(2131755174), Toast.LENGTH_LONG).show();
                    // The server message is parsed, but the generic text above is what gets shown.
                    try {
                        new JsonBuilder(responseBody).optString("message", null);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 1: {
                OtpRequestCallback requestCallback = (OtpRequestCallback) callback;
                final EmailOtpActivity otpActivity = (EmailOtpActivity) requestCallback.payload;
                // Cleared first so the verify button works again on every path, including the
                // exceptions swallowed further down.
                otpActivity.isVerifying.set(false);
                otpActivity.verifyButton.setEnabled(true);
                // A 2xx status with an empty body is treated as a failure, since the token can
                // only come from the body.
                if (!response.isSuccessful() || body.isEmpty()) {
                    // Message order: the body's message field, else its error field. Only an empty
                    // body lets the status choose: 401 and 5xx get their own strings, and any
                    // other code keeps this default. Example: a 200 with an empty body shows this
                    // default, and a 503 with an empty body shows the 5xx string.
                    String msg = otpActivity.getString(2131755442);
                    try {
                        if (!body.isEmpty()) {
                            // A body that is not valid JSON throws here; the exception is
                            // swallowed and the default text stays.
                            final JsonBuilder json2 = new JsonBuilder(body);
                            if (json2.map.containsKey("message")) {
                                msg = json2.optString("message", msg);
                            } else if (json2.map.containsKey("error")) {
                                msg = json2.optString("error", msg);
                            }
                        } else if (response.code() == 401) {
                            msg = otpActivity.getString(2131755074);
                        } else if (response.code() >= 500) {
                            msg = otpActivity.getString(2131755404);
                        }
                    } catch (Exception ignored) {
                    }
                    Toast.makeText(otpActivity, msg, Toast.LENGTH_LONG).show();
                } else {
                    // Token lookup order: token, jwt, accessToken, then data.token and data.jwt. A
                    // key that is present but empty falls through to the next one. Example:
                    // {"token":"","jwt":"abc"} yields abc.
                    try {
                        final JsonBuilder resp = new JsonBuilder(body);
                        final HashMap tokenContainer = resp.map;
                        String token = null;
                        if (tokenContainer.containsKey("token")) {
                            token = resp.optString("token", null);
                        }
                        if (token == null || token.isEmpty()) {
                            if (tokenContainer.containsKey("jwt")) {
                                token = resp.optString("jwt", null);
                            }
                        }
                        if (token == null || token.isEmpty()) {
                            if (tokenContainer.containsKey("accessToken")) {
                                token = resp.optString("accessToken", null);
                            }
                        }
                        if (token == null || token.isEmpty()) {
                            if (tokenContainer.containsKey("data")) {
                                // data is only searched when its parsed value is a nested
                                // JsonBuilder; any other value type is skipped.
                                final Object dataObj = tokenContainer.get("data");
                                if (dataObj instanceof final JsonBuilder dataBuilder) {
                                    if (dataBuilder.map.containsKey("token")) {
                                        token = dataBuilder.optString("token", null);
                                    }
                                    if (token == null || token.isEmpty()) {
                                        if (dataBuilder.map.containsKey("jwt")) {
                                            token = dataBuilder.optString("jwt", null);
                                        }
                                    }
                                }
                            }
                        }
                        // The user id stored below comes from the constructor, not from the
                        // response body.
                        final String userId = this.userId;
                        // With a token the user is signed in. The token goes to Prefs as the JWT
                        // and to PreferencesUtil under the email provider, and the logged-in flag
                        // is set.
                        if (token != null && !token.isEmpty()) {
                            Prefs.setJwtToken(otpActivity, token);
                            Prefs.setLoggedIn(otpActivity, true);
                            PreferencesUtil.saveProvider(otpActivity, "email");
                            PreferencesUtil.setUserId(otpActivity, userId);
                            PreferencesUtil.saveTokenForProvider(otpActivity, "email", token);
                            // When this screen was started for a result, the token is returned in
                            // the result intent under jwt and the screen closes; the preference
                            // writes here repeat the ones just made above.
                            if (otpActivity.getCallingActivity() != null) {
                                final Intent result = new Intent();
                                result.putExtra("jwt", token);
                                PreferencesUtil.saveProvider(otpActivity, "email");
                                PreferencesUtil.setUserId(otpActivity, userId);
                                PreferencesUtil.saveTokenForProvider(otpActivity, "email", token);
                                otpActivity.setResult(Activity.RESULT_OK, result);
                                otpActivity.finish();
                            } else {
                                // Stays false if reading the flag throws, so such a failure sends
                                // the user to profile completion.
                                boolean isProfileCompleted = false;
                                try {
                                    isProfileCompleted = PreferencesUtil.isProfileCompleted(otpActivity);
                                } catch (Exception ignored) {
                                }
                                try {
                                    // An incomplete profile opens CompleteProfileActivity with the
                                    // user id and provider. If that activity cannot be started,
                                    // the main screen opens instead with a cleared task and
                                    // fetchProfile set.
                                    if (!isProfileCompleted) {
                                        try {
                                            Intent intent3 = new Intent(otpActivity, CompleteProfileActivity.class);
                                            intent3.putExtra("user_id", userId);
                                            intent3.putExtra("provider", "email");
                                            otpActivity.startActivity(intent3);
                                        } catch (ActivityNotFoundException e) {
                                            try {
                                                Intent mainIntent = new Intent(otpActivity, MainActivity.class);
                                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                mainIntent.putExtra("fetchProfile", true);
                                                otpActivity.startActivity(mainIntent);
                                            } catch (ActivityNotFoundException e2) {
                                            }
                                        }
                                        // Finishes whether or not any screen could be started.
                                        otpActivity.finish();
                                    } else {
                                        try {
                                            // NEW_TASK with CLEAR_TASK removes the sign-in screens
                                            // from the back stack, so Back does not return to
                                            // them.
                                            Intent mainIntent = new Intent(otpActivity, MainActivity.class);
                                            mainIntent.putExtra("fetchProfile", true);
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            otpActivity.startActivity(mainIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(otpActivity, otpActivity.getString(2131755229), Toast.LENGTH_SHORT).show();
                                        }
                                        otpActivity.finish();
                                    }
                                } catch (Exception navigationError) {
                                    Toast.makeText(otpActivity, otpActivity.getString(2131755201), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Without a token the flow decides. Register continues to profile
                            // completion and forgot goes to ResetPasswordActivity. Any other flow
                            // stays on this screen and shows a toast with the message field or a
                            // default string.
                            if ("register".equalsIgnoreCase(otpActivity.flow)) {
                                try {
                                    PreferencesUtil.saveProvider(otpActivity, "email");
                                    PreferencesUtil.setUserId(otpActivity, userId);
                                } catch (Exception ignored) {
                                }
                                try {
                                    Intent intent4 = new Intent(otpActivity, CompleteProfileActivity.class);
                                    intent4.putExtra("user_id", userId);
                                    intent4.putExtra("provider", "email");
                                    otpActivity.startActivity(intent4);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(otpActivity, otpActivity.getString(2131755229), Toast.LENGTH_SHORT).show();
                                }
                                otpActivity.finish();
                            } else if ("forgot".equalsIgnoreCase(otpActivity.flow)) {
                                try {
                                    Intent resetIntent = new Intent(otpActivity, ResetPasswordActivity.class);
                                    // userId is passed on as the email extra here.
                                    resetIntent.putExtra("extra_email", userId);
                                    otpActivity.startActivity(resetIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(otpActivity, otpActivity.getString(2131755389), Toast.LENGTH_SHORT).show();
                                }
                                otpActivity.finish();
                            } else {
                                final String otpOkMsg = otpActivity.getString(2131755443);
                                final String toShow = tokenContainer.containsKey("message") ? resp.optString("message", otpOkMsg) : otpOkMsg;
                                Toast.makeText(otpActivity, toShow, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (final Exception parseEx) {
                        Toast.makeText(otpActivity, otpActivity.getString(2131755201), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            case 2: {
                OtpRequestCallback requestCallback = (OtpRequestCallback) callback;
                final EmailRegisterActivity registerActivity = (EmailRegisterActivity) requestCallback.payload;
                // Reset first so the register button can be pressed again whatever happens below.
                registerActivity.requestInProgress.set(false);
                registerActivity.registerButton.setEnabled(true);
                if (response.isSuccessful()) {
                    // Here body is the response text and userId the email.
                    final String respBody = body;
                    final String email = userId;
                    try {
                        // A registration response that already carries token or jwt signs the user
                        // in at once. Otherwise the user goes on to verify the emailed code.
                        if (!respBody.isEmpty()) {
                            final JsonBuilder json3 = new JsonBuilder(respBody);
                            String token2 = null;
                            if (json3.map.containsKey("token")) {
                                token2 = json3.optString("token", null);
                            }
                            if (token2 == null || token2.isEmpty()) {
                                if (json3.map.containsKey("jwt")) {
                                    token2 = json3.optString("jwt", null);
                                }
                            }
                            if (token2 != null && !token2.isEmpty()) {
                                Prefs.setJwtToken(registerActivity, token2);
                                Prefs.setLoggedIn(registerActivity, true);
                                PreferencesUtil.saveProvider(registerActivity, "email");
                                // Stores the email through saveUserId, a different method from the
                                // setUserId used in kind 1.
                                PreferencesUtil.saveUserId(registerActivity, email);
                                PreferencesUtil.saveTokenForProvider(registerActivity, "email", token2);
                                try {
                                    Intent intent5 = new Intent(registerActivity, MainActivity.class);
                                    intent5.putExtra("fetchProfile", true);
                                    intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    registerActivity.startActivity(intent5);
                                } catch (ActivityNotFoundException ignored) {
                                }
                                // finish and return skip the code-verification path below.
                                registerActivity.finish();
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Reached on success when the body is empty, not valid JSON, or has no token.
                    Toast.makeText(registerActivity, registerActivity.getString(2131755383), Toast.LENGTH_SHORT).show();
                    try {
                        PreferencesUtil.saveProvider(registerActivity, "email");
                        PreferencesUtil.saveUserId(registerActivity, email);
                        // Marks the profile incomplete, so kind 1, on getting a token for a screen
                        // not started for a result, opens CompleteProfileActivity.
                        PreferencesUtil.setProfileCompleted(registerActivity, false);
                    } catch (Exception ignored) {
                    }
                    try {
                        Intent intent6 = new Intent(registerActivity, EmailOtpActivity.class);
                        intent6.putExtra("extra_email", email);
                        intent6.putExtra("extra_flow", "register");
                        registerActivity.startActivity(intent6);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(registerActivity, registerActivity.getString(2131755330), Toast.LENGTH_SHORT).show();
                    }
                    registerActivity.finish();
                } else {
                    // Error text order is message, then error, then this resource; a body that
                    // does not parse keeps the resource.
                    final String msg2 = registerActivity.getString(2131755384);
                    String errMsg2 = msg2;
                    try {
                        if (!body.isEmpty()) {
                            final JsonBuilder json4 = new JsonBuilder(body);
                            if (json4.map.containsKey("message")) {
                                errMsg2 = json4.optString("message", msg2);
                            } else if (json4.map.containsKey("error")) {
                                errMsg2 = json4.optString("error", msg2);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    Toast.makeText(registerActivity, errMsg2, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 3: {
                // Here userId holds the response text and body the email, as in kind 0.
                String responseBody = userId;
                ForgotPasswordRequestActivity activity = (ForgotPasswordRequestActivity) ((OtpRequestCallback) callback).payload;
                activity.requestInProgress.set(false);
                activity.sendButton.setEnabled(true);
                // On success the email goes to EmailOtpActivity with flow forgot, which kind 1
                // routes to ResetPasswordActivity when verification returns no token.
                if (response.isSuccessful()) {
                    Toast.makeText(activity, activity.getString(2131755333), Toast.LENGTH_LONG).show();
                    Intent intent7 = new Intent(activity, EmailOtpActivity.class);
                    intent7.putExtra("extra_email", body);
                    intent7.putExtra("extra_flow", "forgot");
                    activity.startActivity(intent7);
                    activity.finish();
                } else {
                    final String msg3 = activity.getString(2131755174);
                    String errMsg3 = msg3;
                    try {
                        if (!responseBody.isEmpty()) {
                            final JsonBuilder json5 = new JsonBuilder(responseBody);
                            if (json5.map.containsKey("message")) {
                                errMsg3 = json5.optString("message", msg3);
                            } else if (json5.map.containsKey("error")) {
                                errMsg3 = json5.optString("error", msg3);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    Toast.makeText(activity, errMsg3, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                // Here userId is the email and body the response text.
                String email = userId;
                final ResetPasswordActivity resetActivity = (ResetPasswordActivity) ((OtpRequestCallback) callback).payload;
                resetActivity.requestInProgress.set(false);
                resetActivity.resetButton.setEnabled(true);
                if (response.isSuccessful()) {
                    String token4 = null;
                    try {
                        // A reset response carrying token or jwt signs the user in directly; the
                        // main screen here opens without clearing the task.
                        if (!body.isEmpty()) {
                            final JsonBuilder json6 = new JsonBuilder(body);
                            if (json6.map.containsKey("token")) {
                                token4 = json6.optString("token", null);
                            }
                            if (token4 == null || token4.isEmpty()) {
                                if (json6.map.containsKey("jwt")) {
                                    token4 = json6.optString("jwt", null);
                                }
                            }
                            if (token4 != null && !token4.isEmpty()) {
                                Prefs.setJwtToken(resetActivity, token4);
                                Prefs.setLoggedIn(resetActivity, true);
                                Toast.makeText(resetActivity, resetActivity.getString(2131755337), Toast.LENGTH_SHORT).show();
                                try {
                                    resetActivity.startActivity(new Intent(resetActivity, MainActivity.class));
                                } catch (ActivityNotFoundException ignored) {
                                }
                                resetActivity.finish();
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Without a token the user is signed in by posting the email and the newly
                    // typed password to baseUrl plus /auth/login. The result is handled by an
                    // AddToCartListener built with 27 and this activity.
                    try {
                        final JsonBuilder loginJson = new JsonBuilder();
                        // put takes the value first and the key second, as in every call in this
                        // document.
                        loginJson.put(email, "email");
                        // A null Editable gives an empty password instead of an exception.
                        loginJson.put(resetActivity.newPasswordInput.getText() != null ? resetActivity.newPasswordInput.getText().toString() : "", "password");
                        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        final RequestBody loginBody = RequestBody.create(JSON, loginJson.toString());
                        final String loginUrl = resetActivity.baseUrl + "/auth/login";
                        final Request loginRequest = new Request.Builder()
                                .url(loginUrl)
                                .post(loginBody)
                                .header("Accept", "application/json")
                                .build();
                        resetActivity.httpClient.newCall(loginRequest).enqueue(new AddToCartListener(27, resetActivity));
                    } catch (Exception e) {
                        // Building or enqueueing the login request failed, so a DialogRunnable
                        // with code 20 is posted to the main handler.
                        resetActivity.mainHandler.post(new DialogRunnable(20, resetActivity));
                    }
                } else {
                    // Same message order as the other failure branches: message, then error, then
                    // this resource.
                    final String msg4 = resetActivity.getString(2131755336);
                    String errMsg4 = msg4;
                    try {
                        if (!body.isEmpty()) {
                            final JsonBuilder json7 = new JsonBuilder(body);
                            if (json7.map.containsKey("message")) {
                                errMsg4 = json7.optString("message", msg4);
                            } else if (json7.map.containsKey("error")) {
                                errMsg4 = json7.optString("error", msg4);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    Toast.makeText(resetActivity, errMsg4, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
