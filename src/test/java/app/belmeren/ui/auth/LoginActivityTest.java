/*
 * Checks the start-up decisions and buttons of LoginActivity based on the values launch writes
 * into planet_prefs before building the screen: language, privacy acceptance and forced update.
 * Without acceptance a consent dialog shows and the sign-in buttons stay disabled. Its positive
 * button stores acceptance, its neutral button opens the policy and its negative button finishes
 * the screen. An accepted user gets no dialog, a logged-in user goes straight to MainActivity, and
 * a forced update shows a store-or-exit dialog; in these last two cases the buttons are never
 * bound. click presses a button on the latest dialog and idles the main looper so the posted work
 * runs before the next assert.
 */
package app.belmeren.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.belmeren.ui.help.HelpActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.ui.misc.PrivacyPolicyActivity;
import app.belmeren.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static LoginActivity launch(String lang, boolean accepted, boolean forceUpdate) {
        Context c = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so the activity built next reads all three values.
        c.getSharedPreferences("planet_prefs", 0).edit().putString("key_lang", lang)
                .putBoolean("privacy_accepted", accepted).putBoolean("force_update", forceUpdate).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work the button posted, such as starting an activity or finishing the
        // screen, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentThenEachButtonOpensItsScreen() {
        LoginActivity login = launch("en", false, false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The button is disabled, but callOnClick below still runs its listener, which refuses
        // with a toast and starts nothing.
        assertFalse(login.emailButton.isEnabled());
        // Refused before consent, with a message.
        login.emailButton.callOnClick();
        assertEquals(login.getString(app.belmeren.R.string.please_accept_privacy_policy_first), ShadowToast.getTextOfLatestToast());
        assertNull(next(login));

        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.getSharedPreferences("planet_prefs", 0).getBoolean("privacy_accepted", false));
        assertTrue(login.emailButton.isEnabled() && login.phoneButton.isEnabled());

        // Each view is paired with the activity class its tap must start, and the pairs are
        // checked in order against the next started intent.
        Object[][] cases = {{login.appleButton, EmailLoginActivity.class}, {login.emailButton, PhoneLoginActivity.class},
                {login.phoneButton, GoogleSignInActivity.class}, {login.infoText, HelpActivity.class}};
        for (Object[] c : cases) {
            ((android.view.View) c[0]).performClick();
            assertEquals(((Class<?>) c[1]).getName(), next(login).getComponent().getClassName());
        }
        // Guest entry logs in and clears the task.
        login.facebookButton.performClick();
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The guest entry sets the clear-task flag on the intent for MainActivity and marks the
        // user logged in.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Prefs.isLoggedIn(login));
    }

    @Test
    public void consentDialogReadPolicyAndCancel() {
        LoginActivity login = launch("en", false, false);
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PrivacyPolicyActivity.class.getName(), next(login).getComponent().getClassName());
        // The privacy link shows the dialog again; cancel leaves the app.
        login.privacyLink.performClick();
        // The neutral button did not accept, so the privacy link can raise the dialog again.
        // Cancelling it finishes the screen without storing acceptance.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
        assertFalse(login.getSharedPreferences("planet_prefs", 0).getBoolean("privacy_accepted", false));
    }

    @Test
    public void consentStatesOnStart() {
        LoginActivity accepted = launch("en", true, false);
        // With acceptance stored, no dialog is shown and the checkbox starts checked.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(accepted.emailButton.isEnabled() && accepted.privacyCheckBox.isChecked());

        // Clearing planet_prefs removes the language too. Then no consent dialog appears, yet the
        // buttons stay disabled.
        ApplicationProvider.getApplicationContext().getSharedPreferences("planet_prefs", 0).edit().clear().commit();
        LoginActivity noLanguage = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(noLanguage.emailButton.isEnabled());
    }

    @Test
    public void loggedInUserGoesStraightToMain() {
        Prefs.setLoggedIn(ApplicationProvider.getApplicationContext(), true);
        LoginActivity login = launch("en", true, false);
        assertTrue(login.isFinishing());
        // A null phoneButton shows that the screen finished before binding its views.
        assertNull(login.phoneButton);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void forceUpdateDialogOpensTheStoreOrExits() {
        LoginActivity login = launch("en", true, true);
        assertNull(login.phoneButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = next(login);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store through a view intent whose market details URI names
        // the app's package.
        assertEquals("market://details?id=app.belmeren", store.getDataString());
        // The negative button exits by finishing the screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
    }
}
