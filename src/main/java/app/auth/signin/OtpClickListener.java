/*
 * Handles the two buttons of EmailOtpActivity, with kind choosing: 0 verifies the typed code, and
 * any other value asks for a new one. Each click is ignored while its flag on the activity is set;
 * otherwise it sets the flag, disables its button and posts JSON to baseUrl through OkHttp
 * asynchronously. Verify results go to an OtpRequestCallback with code 8, and resend results go to
 * ViewCallbackListener. When the request cannot be built, the verify branch restores its flag and
 * button here, and the resend branch posts a DialogRunnable.
 */
package app.auth.signin;

import android.view.View;
import android.widget.Toast;

import app.belmeren.ui.auth.EmailOtpActivity;

import tasks.DialogRunnable;
import compat.OtpRequestCallback;
import json.JsonBuilder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class OtpClickListener implements View.OnClickListener {
    public final int kind;
    public final EmailOtpActivity activity;

    public OtpClickListener(EmailOtpActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                EmailOtpActivity otpActivity = activity;
                // Trimmed, so a code of only spaces counts as empty; a null Editable is treated as
                // empty too.
                String otp = otpActivity.otpInput.getText() != null ? otpActivity.otpInput.getText().toString().trim() : "";
                if (otp.isEmpty()) {
                    Toast.makeText(otpActivity, otpActivity.getString(2131755153), Toast.LENGTH_SHORT).show();
                } else if (!otpActivity.isVerifying.get()) {
                    // Set before the request is built, so a second tap cannot start another one.
                    otpActivity.isVerifying.set(true);
                    otpActivity.verifyButton.setEnabled(false);
                    String verifyEmail = otpActivity.email;
                    try {
                        JsonBuilder json = new JsonBuilder();
                        // put takes the value first, then the key.
                        json.put(verifyEmail, "email");
                        json.put(otp, "otp");
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, json.toString());
                        String url = otpActivity.baseUrl + "/verify-otp";
                        Request req = new Request.Builder()
                                .url(url)
                                .post(body)
                                .header("Accept", "application/json")
                                .build();
                        otpActivity.httpClient.newCall(req).enqueue(new OtpRequestCallback(otpActivity, verifyEmail, 8));
                    } catch (Exception e) {
                        otpActivity.isVerifying.set(false);
                        otpActivity.verifyButton.setEnabled(true);
                        Toast.makeText(otpActivity, otpActivity.getString(2131755158), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default: {
                EmailOtpActivity otpActivity = activity;
                // The countdown's onFinish clears the resend flag as well.
                if (!otpActivity.isResending.get()) {
                    otpActivity.isResending.set(true);
                    otpActivity.resendButton.setEnabled(false);
                    String resendEmail = otpActivity.email;
                    // A missing email restores the button and flag here, since no request is sent.
                    if (resendEmail != null && !resendEmail.isEmpty()) {
                        try {
                            JsonBuilder json2 = new JsonBuilder();
                            json2.put(resendEmail, "email");
                            MediaType JSON2 = MediaType.parse("application/json; charset=utf-8");
                            RequestBody body2 = RequestBody.create(JSON2, json2.toString());
                            String url2 = otpActivity.baseUrl + "/send-otp";
                            Request req2 = new Request.Builder()
                                    .url(url2)
                                    .post(body2)
                                    .header("Accept", "application/json")
                                    .build();
                            otpActivity.httpClient.newCall(req2).enqueue(new ViewCallbackListener(otpActivity));
                        } catch (Exception e) {
                            // A failure building the request is reported through a DialogRunnable
                            // with code 15 on the main handler.
                            otpActivity.mainHandler.post(new DialogRunnable(15, otpActivity));
                        }
                    } else {
                        Toast.makeText(otpActivity, otpActivity.getString(2131755149), Toast.LENGTH_SHORT).show();
                        otpActivity.resendButton.setEnabled(true);
                        otpActivity.isResending.set(false);
                    }
                }
                break;
            }
        }
    }
}
