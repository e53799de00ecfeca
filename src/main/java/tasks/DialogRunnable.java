/*
 * Decides by kind which screen to reset and how to reach it from target. Every case except 13 only
 * resolves the activity into screen, and one shared toast then ends the run. A kind paired with
 * the wrong target type fails with a ClassCastException when it runs, not when it is built.
 */
package tasks;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.auth.signin.ViewCallbackListener;
import app.belmeren.R;
import app.belmeren.ui.auth.EmailLoginActivity;
import app.belmeren.ui.auth.EmailOtpActivity;
import app.belmeren.ui.auth.EmailRegisterActivity;
import app.belmeren.ui.auth.ForgotPasswordRequestActivity;
import app.belmeren.ui.auth.ResetPasswordActivity;

import compat.OtpRequestCallback;

/**
 * Main-thread UI work of the email screens. Kind 13 shows the dialog held in target; kinds 14 to 21
 * end a failed request: they clear the screen's busy flag, re-enable its button and show a toast.
 * target is the dialog (13), the OtpRequestCallback (14, 17 to 19, 21), the ViewCallbackListener
 * (16) or the screen itself (15, 20).
 */
public final class DialogRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DialogRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Set by every case that breaks out of the switch, and read only by the toast at the end.
        android.app.Activity screen;
        switch (kind) {
            // Returns here, so showing the dialog never raises the network toast.
            case 13:
                ((AlertDialog) target).show();
                return;
            case 14: {
                // Login requests carry their screen as the callback's payload rather than as
                // target itself.
                EmailLoginActivity a = (EmailLoginActivity) ((OtpRequestCallback) target).payload;
                a.isLoading.set(false);
                // Only this button is checked for null; without a button the flag is still cleared
                // and the toast still shows.
                if (a.loginButton != null) a.loginButton.setEnabled(true);
                screen = a;
                break;
            }
            case 15:
            case 16: {
                // Kind 15 is given the screen directly, while kind 16 reaches it through the
                // listener's target field.
                EmailOtpActivity a = (EmailOtpActivity) (kind == 15 ? target : ((ViewCallbackListener) target).target);
                a.isResending.set(false);
                a.resendButton.setEnabled(true);
                screen = a;
                break;
            }
            case 17: {
                EmailOtpActivity a = (EmailOtpActivity) ((OtpRequestCallback) target).payload;
                a.isVerifying.set(false);
                a.verifyButton.setEnabled(true);
                screen = a;
                break;
            }
            case 18: {
                EmailRegisterActivity a = (EmailRegisterActivity) ((OtpRequestCallback) target).payload;
                a.requestInProgress.set(false);
                a.registerButton.setEnabled(true);
                screen = a;
                break;
            }
            case 19: {
                ForgotPasswordRequestActivity a = (ForgotPasswordRequestActivity) ((OtpRequestCallback) target).payload;
                a.requestInProgress.set(false);
                a.sendButton.setEnabled(true);
                screen = a;
                break;
            }
            // Takes kinds 20 and 21 and any other kind that is not listed; kind 20 holds the
            // screen itself, and every other kind is treated as an OtpRequestCallback.
            default: {
                ResetPasswordActivity a = (ResetPasswordActivity) (kind == 20 ? target : ((OtpRequestCallback) target).payload);
                a.requestInProgress.set(false);
                a.resetButton.setEnabled(true);
                screen = a;
                break;
            }
        }
        // Uses the screen both as the context and as the source of the error_network string, shown
        // for the long duration.
        Toast.makeText(screen, screen.getString(R.string.error_network), Toast.LENGTH_LONG).show();
    }
}
