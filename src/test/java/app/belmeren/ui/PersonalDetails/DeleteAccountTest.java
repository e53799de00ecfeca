/*
 * Drives the delete-account flow of PersonalDetailsActivity against the backend that
 * StandInBackend.start() runs before each test. The delete helper seeds the stored provider and
 * token, builds the activity, taps submit, confirms the dialog and waits for a new toast, which
 * marks the end of the request. assertSignedOut then checks the finished screen, the redirect to
 * LoginActivity and the cleared credentials. The tests cover a deleted phone account, an email
 * account removed by the fallback, forced 405 and 500 failures, a refused token, and the static
 * formatBearerToken helper.
 */
package app.belmeren.ui.PersonalDetails;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.belmeren.PreferencesUtil;
import app.belmeren.testing.AuthFixtures;
import app.belmeren.testing.StandInBackend;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Before
    public void backend() {
        StandInBackend.start();
    }

    /** Signs in with this provider and token, confirms the deletion and waits for its outcome. */
    private static PersonalDetailsActivity delete(String provider, String token) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Clearing every preference first keeps one call's provider and token out of the next,
        // because the error test calls delete several times in a row.
        PreferencesUtil.clearAll(context);
        PreferencesUtil.saveProvider(context, provider);
        PreferencesUtil.saveTokenForProvider(context, provider, token);
        // The token is stored both for the provider and as the JWT in Prefs. assertSignedOut later
        // expects the provider and this JWT to read back as null.
        Prefs.setJwtToken(context, token);
        PersonalDetailsActivity activity = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
        activity.submitButton.performClick();
        // The count is read before confirming, so the wait below ends only on a toast shown after
        // this request starts and not on one left by an earlier call.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is tapped, the latest dialog is the progress dialog. It must
        // be showing while the request runs and gone once the toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(progress.isShowing());
        return activity;
    }

    private static void assertSignedOut(PersonalDetailsActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(PreferencesUtil.getProvider(activity));
        assertNull(Prefs.getJwtToken(activity));
    }

    @Test
    public void confirmedDeletionRemovesTheAccountAndSignsOut() throws Exception {
        String phone = AuthFixtures.newPhone();
        String token = AuthFixtures.phoneToken(phone);
        assertSignedOut(delete("phone", token));
        // Index 0 of the http result is the status. After deletion, a profile lookup for the same
        // phone with the old token answers 401; the path joins 98 to the fixture phone.
        assertEquals("401", StandInBackend.http("GET", "https://api.profiles.example/profile/98" + phone, null,
                "Authorization", "Bearer " + token)[0]);
    }

    @Test
    public void deletionRetriesOnceAtTheFallbackAndReportsOtherErrors() throws Exception {
        // An email account is unknown to the first service (404) and deleted by the fallback.
        String email = AuthFixtures.newEmail("secret1");
        // Index 1 of the http result is the answer body, and its token field is the session token
        // the email deletion uses.
        String login = StandInBackend.http("POST", "https://code-sender.example/auth/login",
                "{\"email\":\"" + email + "\",\"password\":\"secret1\"}")[1];
        assertSignedOut(delete("email", AuthFixtures.field(login, "token")));

        // 405, then the fallback does not know a phone account: one retry only, then status and body.
        String token = AuthFixtures.phoneToken(AuthFixtures.newPhone());
        // failNext makes the next request to the account path answer 405. Per the comment above,
        // the screen then retries once at the fallback, which answers 404 for a phone account, and
        // the toast starts with that status and the body while the session is kept.
        StandInBackend.failNext("/account", 405);
        PersonalDetailsActivity activity = delete("phone", token);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404\n{"));
        assertFalse(activity.isFinishing());
        assertEquals("phone", PreferencesUtil.getProvider(activity));

        // A forced 500 leaves the screen open. The toast carries the status, a newline and the
        // JSON body whose success is false.
        StandInBackend.failNext("/account", 500);
        assertFalse(delete("phone", token).isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("500\n{\"success\":false"));

        // A refused token (401) ends the session as a deletion does.
        assertSignedOut(delete("phone", "expired"));
    }

    @Test
    public void formatBearerTokenStripsPrefixAndQuotes() {
        // The token is trimmed, a Bearer prefix is dropped in any letter case, and quotes are
        // removed. The Java literal a\\\"b\" (a, backslash, quote, b, quote) becomes Bearer ab,
        // and two bare quotes leave nothing, which gives null.
        assertEquals("Bearer abc", PersonalDetailsActivity.formatBearerToken("  abc "));
        assertEquals("Bearer abc", PersonalDetailsActivity.formatBearerToken("BEARER \"abc\""));
        assertEquals("Bearer ab", PersonalDetailsActivity.formatBearerToken("a\\\"b\""));
        assertNull(PersonalDetailsActivity.formatBearerToken("\"\""));
    }
}
