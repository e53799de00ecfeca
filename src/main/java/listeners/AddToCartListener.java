/*
 * Plays two roles, chosen by which interface method is called. As a Function1 it forwards a cart
 * item to CartActivity's view model. As an OkHttp Callback it handles the login response for
 * ResetPasswordActivity. Each method casts activity to its own screen, and kind is stored but
 * never read. OkHttp calls back off the main thread, so UI work is posted to the activity's main
 * handler.
 */
package listeners;

import android.content.Intent;
import android.widget.Toast;

import app.belmeren.PreferencesUtil;
import app.belmeren.data.local.entity.CartEntity;
import app.belmeren.ui.auth.ResetPasswordActivity;
import app.belmeren.ui.cart.CartActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import json.JsonBuilder;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tasks.DialogRunnable;

/**
 * Kind 27: the OkHttp callback of the login that ResetPasswordActivity runs with the new password.
 * Any other kind: the cart adapter's callback of CartActivity, adding the given item to the cart.
 */
public final class AddToCartListener implements Callback, Function1<Object, Unit> {
    public final int kind;
    public final Object activity;

    public AddToCartListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object item) {
        ((CartActivity) activity).getViewModel().addToCart((CartEntity) item);
        return Unit.INSTANCE;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // On a network failure a DialogRunnable of kind 20 is posted to the main thread.
        ResetPasswordActivity resetActivity = (ResetPasswordActivity) activity;
        resetActivity.mainHandler.post(new DialogRunnable(20, resetActivity));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the callback thread, before posting, because network reads are
        // not allowed on the main thread. A missing body becomes an empty string.
        final String body = response.body() != null ? response.body().string() : "";
        final ResetPasswordActivity resetActivity = (ResetPasswordActivity) activity;
        resetActivity.mainHandler.post(() -> {
            String token = null;
            try {
                // Only a successful response with a non-empty body is parsed. Any parse error
                // leaves token null.
                if (response.isSuccessful() && !body.isEmpty()) {
                    JsonBuilder json = new JsonBuilder(body);
                    token = json.optString("token", null);
                    // The token is looked up under "token" first, then under "jwt", and an empty
                    // value counts as missing.
                    if (token == null || token.isEmpty()) token = json.optString("jwt", null);
                }
            } catch (Exception ignored) {
            }
            Toast.makeText(resetActivity, resetActivity.getString(2131755337), Toast.LENGTH_SHORT).show();
            // Without a token the password is still reset: the user signs in on the email screen.
            if (token != null && !token.isEmpty()) {
                // With a token the session is written in full before MainActivity starts: the JWT,
                // the login flag, provider "email", the user id and the provider's token.
                Prefs.setJwtToken(resetActivity, token);
                Prefs.setLoggedIn(resetActivity, true);
                PreferencesUtil.saveProvider(resetActivity, "email");
                PreferencesUtil.setUserId(resetActivity, resetActivity.email);
                PreferencesUtil.saveTokenForProvider(resetActivity, "email", token);
                resetActivity.startActivity(new Intent(resetActivity, MainActivity.class));
            }
            // The screen finishes whether or not a token came back.
            resetActivity.finish();
        });
    }
}
