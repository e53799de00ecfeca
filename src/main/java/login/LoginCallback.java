package login;

import androidx.appcompat.app.AlertDialog;

import app.auth.signin.LoginSuccessTask;
import app.belmeren.ui.auth.EmailLoginActivity;

import errors.ErrorRunnable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback of the email and password login: the answer goes to LoginSuccessTask on the main
 * thread, a failed call to ErrorRunnable kind 4.
 */
public final class LoginCallback implements Callback {
    public final EmailLoginActivity host;
    public final AlertDialog dialog;
    public final String email;

    public LoginCallback(EmailLoginActivity host, AlertDialog dialog, String email) {
        this.host = host;
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // This runs on OkHttp's thread; the error runnable touches the dialog and the screen, so
        // it is posted to the main handler.
        host.mainHandler.post(new ErrorRunnable(4, host, dialog));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        String body = "";
        try {
            // The body is read here, off the main thread, because string() reads from the network;
            // a failed read leaves it empty.
            if (response.body() != null) body = response.body().string();
        } catch (Exception ignored) {
        }
        host.mainHandler.post(new LoginSuccessTask(this, dialog, response, body, email));
    }
}
