package app.auth.signin;

import android.widget.Toast;

import app.belmeren.R;
import app.belmeren.ui.auth.EmailOtpActivity;

import json.JsonBuilder;

import okhttp3.Response;

/**
 * Kind 1: the answer to a resend of the email code, run on the main thread. Success starts a new
 * countdown (whose end frees resend again); a refusal frees resend at once and shows the server's
 * message or a generic one.
 */
public final class OtpResendResponseTask implements Runnable {
    public final ViewCallbackListener owner;
    public final Response response;
    public final String body;
    public final int kind;

    public OtpResendResponseTask(ViewCallbackListener owner, Response response, String body, int kind) {
        this.owner = owner;
        this.response = response;
        this.body = body;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only valid when owner.target is an EmailOtpActivity; any other target throws
        // ClassCastException here.
        EmailOtpActivity activity = (EmailOtpActivity) owner.target;
        if (response.isSuccessful()) {
            Toast.makeText(activity, activity.getString(R.string.otp_sent), Toast.LENGTH_LONG).show();
            activity.startResendCountdown();
            return;
        }
        // Resend is freed at once on a refusal. On success, the countdown's end frees it instead.
        activity.isResending.set(false);
        activity.resendButton.setEnabled(true);
        String msg = activity.getString(R.string.otp_send_failed);
        try {
            // A body that is not JSON, or that has no message, keeps the generic text. Parse
            // errors are swallowed so the toast still shows.
            if (!body.isEmpty()) msg = new JsonBuilder(body).optString("message", msg);
        } catch (Exception ignored) {
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
