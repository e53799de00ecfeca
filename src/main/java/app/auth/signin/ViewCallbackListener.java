/*
 * Plays two unrelated roles depending on what target is. As the OkHttp callback for the
 * resend-code request, target is an EmailOtpActivity. In that role the body is read on the network
 * thread and handed to OtpResendResponseTask through the activity's main handler, or a
 * DialogRunnable is posted on failure. As a window-insets listener, target is a CoordinatorLayout
 * whose stored insets and status-bar drawing flag are updated. Using it in the wrong role throws
 * ClassCastException.
 */
package app.auth.signin;

import android.view.View;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.belmeren.coordinator.CoordinatorLayout;
import app.belmeren.coordinator.CoordinatorLayoutParams;
import app.belmeren.ui.auth.EmailOtpActivity;

import tasks.DialogRunnable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ViewCallbackListener implements Callback, OnApplyWindowInsetsListener {
    /**
     * An EmailOtpActivity for the Callback methods, a CoordinatorLayout for onApplyWindowInsets.
     */
    public final Object target;

    public ViewCallbackListener(Object target) {
        this.target = target;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        EmailOtpActivity otpActivity = (EmailOtpActivity) this.target;
        // The DialogRunnable receives this listener, not the activity, along with code 16.
        otpActivity.mainHandler.post(new DialogRunnable(16, this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        EmailOtpActivity otpActivity = (EmailOtpActivity) this.target;
        // Stays empty when there is no body or reading it throws, so the task always gets a
        // non-null string.
        String bodyStr = "";
        try {
            if (response.body() != null) {
                // string() reads the whole body and closes it, so it is read here, off the main
                // thread, before posting.
                bodyStr = response.body().string();
            }
        } catch (Exception ignored) {
        }
        otpActivity.mainHandler.post(new OtpResendResponseTask(this, response, bodyStr, 1));
    }

    // Stores new window insets on the coordinator layout and lays it out again.
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        WindowInsetsCompat libInsets;

        CoordinatorLayout cl = (CoordinatorLayout) this.target;
        // Skipped when the insets equal the stored ones, which avoids repeated layouts for the
        // same insets.
        if (!ObjectsCompat.equals(cl.mLastInsets, insets)) {
            cl.mLastInsets = insets;
            boolean hasTopInset = false;
            if (insets.getSystemWindowInsetTop() > 0) {
                hasTopInset = true;
            }
            cl.mDrawStatusBarBackground = hasTopInset;
            // The layout opts out of drawing only when there is no top inset to paint and no
            // background.
            boolean willNotDraw = !hasTopInset && cl.getBackground() == null;
            cl.setWillNotDraw(willNotDraw);
            if (!insets.isConsumed()) {
                int count = cl.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = cl.getChildAt(i);
                    if (ViewCompat.getFitsSystemWindows(child)) {
                        CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
                        if (lp.behavior != null) {
                            libInsets = insets;
                            if (libInsets.isConsumed()) {
                                break;
                            }
                        }
                    }
                }
            }
            // A layout pass is requested for every change of insets.
            cl.requestLayout();
        }
        // The insets are returned unchanged.
        return insets;
    }
}
