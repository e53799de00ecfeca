/*
 * Covers phone sign-in, the handling of a verify-code answer, and Google sign-in against the
 * backend started before each test. The main test walks PhoneLoginActivity to VerifyCodeActivity
 * through a start for result, verifies the code, hands the result back, and checks that the send
 * cooldown survives a restart. A helper feeds hand-written JSON answers straight into
 * OtpRequestCallback to check which token and which profile flag are chosen. The static
 * normalizeContact is checked on its own, and GoogleSignInActivity is run with a valid and a
 * refused access token.
 */
package app.belmeren.ui.auth;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.belmeren.R;
import app.belmeren.network.*;
import app.belmeren.testing.AuthFixtures;
import app.belmeren.testing.StandInBackend;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;
import com.google.gson.Gson;
import compat.OtpRequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Before
    public void setUp() throws Exception {
        StandInBackend.start();
        AuthFixtures.retrofitAsOnAndroid();
    }

    @Test
    public void phoneLoginSendsACodeVerifiesItAndAsksForTheProfile() throws Exception {
        String phone = AuthFixtures.newPhone();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Without its first character the number fails validation, so the view tapped below puts
        // phone_error on the input.
        login.phoneInput.setText(phone.substring(1));
        login.findViewById(2131296383).performClick();
        assertEquals(login.getString(R.string.phone_error), login.phoneInput.getError().toString());

        login.phoneInput.setText(phone);
        login.sendCodeButton.performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        // The code screen is started for a result, so the wait watches the for-result queue rather
        // than plain starts.
        await(() -> shadowLogin.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowLogin.getNextStartedActivityForResult();
        // Request code 1001 is the one receiveResult below must match to reach the login screen.
        assertEquals(1001, sent.requestCode);
        // The screen puts +98 in front of the typed number before passing it on.
        assertEquals("+98" + phone, sent.intent.getStringExtra("phone"));
        assertFalse(login.sendCodeButton.isEnabled());

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, sent.intent).setup().get();
        // The code is looked up under the +98 form the backend received.
        verify.codeInput.setText(StandInBackend.lastCode("+98" + phone));
        verify.findViewById(2131296387).performClick();
        // Verification ends by finishing the screen, so the wait stops once it is finishing.
        await(verify::isFinishing);
        Intent result = shadowOf(verify).getResultIntent();
        // The default of true makes a missing extra fail the check.
        assertFalse(result.getBooleanExtra("profile_completed", true));
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        // user_id holds the digits without the plus, the form normalizeContact produces.
        assertEquals("98" + phone, next.getStringExtra("user_id"));

        // receiveResult feeds the result of VerifyCodeActivity back to the login screen that
        // waited for it.
        shadowLogin.receiveResult(sent.intent, Activity.RESULT_OK, result);
        // PhoneLoginActivity itself goes on to the profile screen.
        assertTrue(login.isFinishing());
        assertEquals("phone", shadowLogin.getNextStartedActivity().getStringExtra("provider"));

        // The cooldown survives a restart: the button stays off and a tap only tells the seconds left.
        PhoneLoginActivity again = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        assertFalse(again.sendCodeButton.isEnabled());
        // Backdating the last request by 44.5 seconds makes the message name 75 seconds,
        // consistent with a 120-second cooldown: 120 minus 44.5 is 75.5, cut to 75.
        Prefs.setLastPhoneRequestTime(again, System.currentTimeMillis() - 44_500);
        again.phoneInput.setText(phone);
        again.sendCodeButton.performClick();
        assertEquals(again.getString(R.string.try_again_after_seconds, 75), again.phoneInput.getError().toString());
    }

    @Test
    public void normalizeContactKeepsDigitsOrLowercasesEmails() {
        // Phones keep only their digits and anything with @ is lowercased. A word with no digits
        // gives an empty string, and blank input gives null.
        assertEquals("1555010", VerifyCodeActivity.normalizeContact(" +1 (555) 010 "));
        assertEquals("a.b@mail.example", VerifyCodeActivity.normalizeContact("A.B@Mail.Example"));
        assertEquals("", VerifyCodeActivity.normalizeContact("phone"));
        assertNull(VerifyCodeActivity.normalizeContact("  "));
    }

    @Test
    public void verifyAnswerTokenAndProfileFlagLookups() {
        // The single quotes are accepted by Gson's lenient parsing. The token may come from jwt or
        // token, at the top or inside providerData, with spaces, a Bearer prefix and quotes
        // stripped.
        assertVerified("{'success':true,'jwt':'  Bearer \"abc\" '}", "abc", false);
        // A Boolean false on the answer itself wins over providerData.
        assertVerified("{'success':true,'token':'t4','profile_completed':false,'providerData':{'profileCompleted':true}}", "t4", false);
        // An empty token inside providerData falls through to its jwt, and hasProfile of 1 counts
        // as completed.
        assertVerified("{'success':true,'providerData':{'token':'','jwt':'t2','hasProfile':'1'}}", "t2", true);
        // The string true under profileCompleted counts as completed, just like a Boolean.
        assertVerified("{'success':true,'token':'t3','profileCompleted':'true'}", "t3", true);
    }

    private static void assertVerified(String json, String token, boolean completed) {
        // With for_result set, the verify screen returns its outcome through a result intent,
        // which is read below.
        Intent intent = new Intent().putExtra("phone", "+989120000000").putExtra("for_result", true);
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        ApiResponse body = new Gson().fromJson(json, ApiResponse.class);
        // The callback gets a successful Response directly, so no network answer is needed; the
        // health call only fills the call parameter.
        new OtpRequestCallback(verify, "989120000000", 13).onResponse(ApiClient.getInstance("phone").health(), retrofit2.Response.success(body));
        Intent result = shadowOf(verify).getResultIntent();
        assertEquals(token, result.getStringExtra("jwt"));
        // The default is the opposite of the expected flag, so a missing extra fails.
        assertEquals(completed, result.getBooleanExtra("profile_completed", !completed));
        String opened = shadowOf(verify).getNextStartedActivity().getComponent().getClassName();
        // A completed profile leads to MainActivity, and any other answer leads to
        // CompleteProfileActivity.
        assertEquals((completed ? MainActivity.class : CompleteProfileActivity.class).getName(), opened);
    }

    @Test
    public void googleSignInFetchesTheUserWithTheHandedOverToken() throws Exception {
        String email = AuthFixtures.newEmail("secret1");
        String[] answer = StandInBackend.http("POST", "https://auth-project.example/auth/v1/token",
                "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
        // The access token comes from the backend's token endpoint for a fresh email account and
        // is handed over as an intent extra.
        Intent intent = new Intent().putExtra("access_token", AuthFixtures.field(answer[1], "access_token"));
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class, intent).setup().get();
        await(activity::isFinishing);
        // On success the screen finishes without hiding its progress bar.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertTrue(Prefs.isLoggedIn(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        intent.putExtra("access_token", "not-a-token");
        GoogleSignInActivity refused = Robolectric.buildActivity(GoogleSignInActivity.class, intent).setup().get();
        // A refused token ends with a toast rather than a finish, so the wait watches for the
        // toast.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, refused.progressBar.getVisibility());
        // The failure toast is a fixed Persian text, so the check compares it exactly.
        assertEquals("دریافت اطلاعات کاربر ناموفق بود", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
    }
}
