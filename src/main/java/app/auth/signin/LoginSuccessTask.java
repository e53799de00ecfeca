/*
 * Finishes an email-and-password sign-in on the UI thread: it dismisses the loading dialog and
 * re-enables the login screen, then looks for a token in a 2xx JSON body. With a token it stores
 * it in the app_prefs file and through Prefs, and records the email provider and a user id. It
 * records the profile-completed flag only when present, then opens the main screen in a fresh
 * task. With no token, a non-2xx status or a parse failure, it shows a toast, preferring the
 * body's message field.
 */
package app.auth.signin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.belmeren.PreferencesUtil;
import app.belmeren.ui.auth.EmailLoginActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import androidx.appcompat.app.AlertDialog;
import login.LoginCallback;
import json.JsonBuilder;

import okhttp3.Response;

public final class LoginSuccessTask implements Runnable {
    /**
     * Its host is the EmailLoginActivity whose state is reset and which starts the next screen.
     */
    public final LoginCallback owner;
    public final AlertDialog dialog;
    public final Response response;
    public final String body;
    public final String userId;

    public LoginSuccessTask(LoginCallback loginCallback, AlertDialog loadingDialog, Response response, String body, String userIdVal) {
        this.owner = loginCallback;
        this.dialog = loadingDialog;
        this.response = response;
        this.body = body;
        this.userId = userIdVal;
    }

    @Override
    public final void run() {
        // The caller's user id, used only when the response names none.
        final String fallbackUserId = this.userId;

        // Dismissed first so the dialog goes away on every path, parse failures included.
        this.dialog.dismiss();
        EmailLoginActivity activity = this.owner.host;
        activity.requestInProgress.set(false);
        if (activity.loginButton != null) {
            activity.loginButton.setEnabled(true);
        }

        if (this.response.isSuccessful()) {
            try {
                JsonBuilder jb = new JsonBuilder(this.body);
                // Token order: token, access_token, data.token, data.access_token. Only a null
                // result moves on, so an empty top-level token stops the search and is then
                // rejected by the isEmpty check.
                String token = jb.optString("token", null);
                if (token == null) token = jb.optString("access_token", null);
                if (token == null && jb.map.containsKey("data")) {
                    JsonBuilder data = jb.optObject("data");
                    if (data != null) {
                        token = data.optString("token", null);
                        if (token == null) token = data.optString("access_token", null);
                    }
                }

                if (token != null && !token.isEmpty()) {
                    // Written under auth_token in app_prefs as well as through Prefs.setJwtToken,
                    // so readers of either place find it.
                    activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putString("auth_token", token).apply();

                    Prefs.setJwtToken(activity, token);
                    Prefs.setLoggedIn(activity, true);
                    PreferencesUtil.saveProvider(activity, "email");

                    // User id order: user_id, user.id, data.user_id, data.id, then data.user.id.
                    String userIdFromRes = null;
                    if (jb.map.containsKey("user_id")) {
                        userIdFromRes = jb.optString("user_id", null);
                    }
                    if (userIdFromRes == null && jb.map.containsKey("user")) {
                        JsonBuilder userBuilder = jb.optObject("user");
                        if (userBuilder != null) {
                            userIdFromRes = userBuilder.optString("id", null);
                        }
                    }
                    if (userIdFromRes == null && jb.map.containsKey("data")) {
                        JsonBuilder dataBuilder = jb.optObject("data");
                        if (dataBuilder != null) {
                            userIdFromRes = dataBuilder.optString("user_id", dataBuilder.optString("id", null));
                            if (userIdFromRes == null && dataBuilder.map.containsKey("user")) {
                                JsonBuilder userBuilder = dataBuilder.optObject("user");
                                if (userBuilder != null) {
                                    userIdFromRes = userBuilder.optString("id", null);
                                }
                            }
                        }
                    }

                    // Falls back to the constructor value when none of those keys yield an id.
                    if (userIdFromRes != null) {
                        PreferencesUtil.setUserId(activity, userIdFromRes);
                    } else {
                        PreferencesUtil.setUserId(activity, fallbackUserId);
                    }

                    // The stored profile state is only changed when the response carries it.
                    if (jb.map.containsKey("profile_completed")) {
                        // true is only the default passed to optBoolean; the flag is written only
                        // when the key exists.
                        PreferencesUtil.setProfileCompleted(activity, jb.optBoolean("profile_completed", true));
                    } else if (jb.map.containsKey("data")) {
                        JsonBuilder dataBuilder = jb.optObject("data");
                        if (dataBuilder != null) {
                            if (dataBuilder.map.containsKey("profile_completed")) {
                                PreferencesUtil.setProfileCompleted(activity, dataBuilder.optBoolean("profile_completed", true));
                            }
                        }
                    }

                    Toast.makeText(activity, activity.getString(2131755208), Toast.LENGTH_SHORT).show();
                    try {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("fetchProfile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        // Finished only after startActivity succeeds; if MainActivity cannot be
                        // started the login screen stays and shows a toast.
                        activity.finish();
                    } catch (ActivityNotFoundException ee) {
                        Toast.makeText(activity, activity.getString(2131755229), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A 2xx body without a usable token shows its message field or a string
                    // resource.
                    String message = jb.optString("message", activity.getString(2131755206));
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(2131755201), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Failure status: the message field if the body parses, otherwise the same string
            // resource.
            try {
                JsonBuilder jb = new JsonBuilder(this.body);
                Toast.makeText(activity, jb.optString("message", activity.getString(2131755206)), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(2131755206), Toast.LENGTH_LONG).show();
            }
        }
    }
}
