/*
 * Counts down in one-second ticks for two screens, chosen by which constructor made it. Kind 0
 * serves EmailOtpActivity with a fixed two minutes, and kind 1 serves PhoneLoginActivity with a
 * length the caller gives. Each tick rewrites the timer text or the send-code button label.
 * onFinish re-enables the resend or send-code button.
 */
package app.auth.signin;

import android.os.CountDownTimer;

import app.belmeren.ui.auth.EmailOtpActivity;
import app.belmeren.ui.auth.PhoneLoginActivity;
import app.belmeren.ui.base.BaseActivity;

import java.util.Locale;

public final class OtpCountdownTimer extends CountDownTimer {
    public final int kind;
    public final BaseActivity activity;

    public OtpCountdownTimer(PhoneLoginActivity phoneLoginActivity, long millisInFuture) {
        super(millisInFuture, 1000);
        this.kind = 1;
        this.activity = phoneLoginActivity;
    }

    public OtpCountdownTimer(EmailOtpActivity emailOtpActivity) {
        // 120000 ms is two minutes, counted in 1000 ms ticks.
        super(120000, 1000);
        this.kind = 0;
        this.activity = emailOtpActivity;
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0: {
                EmailOtpActivity emailOtpActivity = (EmailOtpActivity) activity;
                // Also clears isResending, which lets OtpClickListener send a new code again.
                emailOtpActivity.timerText.setText(emailOtpActivity.getString(2131755387));
                emailOtpActivity.resendButton.setEnabled(true);
                emailOtpActivity.isResending.set(false);
                break;
            }
            default: {
                PhoneLoginActivity phoneLoginActivity = (PhoneLoginActivity) activity;
                phoneLoginActivity.sendCodeButton.setEnabled(true);
                phoneLoginActivity.sendCodeButton.setText(phoneLoginActivity.getString(2131755400));
                break;
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        BaseActivity baseActivity = activity;
        switch (kind) {
            case 0: {
                // Integer division drops partial seconds; example: 75400 ms gives 75 s, shown as
                // 01:15.
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long remainingSeconds = seconds % 60;
                EmailOtpActivity emailOtpActivity = (EmailOtpActivity) baseActivity;
                emailOtpActivity.timerText.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, remainingSeconds));
                break;
            }
            default: {
                long seconds = millisUntilFinished / 1000;
                PhoneLoginActivity phoneLoginActivity = (PhoneLoginActivity) baseActivity;
                // The remaining whole seconds are passed as the format argument of a string
                // resource.
                phoneLoginActivity.sendCodeButton.setText(phoneLoginActivity.getString(2131755448, seconds));
                break;
            }
        }
    }
}
