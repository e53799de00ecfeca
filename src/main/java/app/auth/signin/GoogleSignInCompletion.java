/*
 * Runs as a coroutine body that finishes Google sign-in for the captured activity. When it
 * resumes, it stores the logged-in flag through Prefs, starts MainActivity as a fresh task and
 * finishes the sign-in activity. create makes a new instance bound to the same activity for each
 * launch. invoke runs that instance at once with Unit, so the body finishes without suspending.
 */
package app.auth.signin;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.content.Intent;

import app.belmeren.ui.auth.GoogleSignInActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

/* Marks the user as logged in after Google sign-in and opens the main screen. */
public final class GoogleSignInCompletion extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GoogleSignInActivity activity;

    public GoogleSignInCompletion(GoogleSignInActivity googleSignInActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = googleSignInActivity;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        // If the coroutine resumed with a failure, this rethrows it, so the flag is never set and
        // no navigation happens.
        ResultKt.throwOnFailure(obj);
        GoogleSignInActivity googleSignInActivity = this.activity;
        Prefs.setLoggedIn(googleSignInActivity, true);
        Intent intent = new Intent(googleSignInActivity, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the existing task, so pressing back on the
        // main screen cannot return to sign-in or login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        googleSignInActivity.startActivity(intent);
        googleSignInActivity.finish();
        return Unit.INSTANCE;
    }
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GoogleSignInCompletion(this.activity, continuation);
    }
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call goes through create, so one listener object can be launched repeatedly and
        // each run gets its own continuation.
        GoogleSignInCompletion completion = (GoogleSignInCompletion) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        completion.invokeSuspend(unit);
        return unit;
    }
}
