package app.belmeren.ui.auth;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.belmeren.R;
import app.belmeren.network.ApiClient;
import app.belmeren.network.ApiResponse;
import app.belmeren.network.CompleteProfileActivity;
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
        login.phoneInput.setText(phone.substring(1));
        login.findViewById(2131296383).performClick();
        assertEquals(login.getString(R.string.phone_error), login.phoneInput.getError().toString());

        login.phoneInput.setText(phone);
        login.sendCodeButton.performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        await(() -> shadowLogin.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowLogin.getNextStartedActivityForResult();
        assertEquals(1001, sent.requestCode);
        assertEquals("+98" + phone, sent.intent.getStringExtra("phone"));
        assertFalse(login.sendCodeButton.isEnabled());

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, sent.intent).setup().get();
        verify.codeInput.setText(StandInBackend.lastCode("+98" + phone));
        verify.findViewById(2131296387).performClick();
        await(verify::isFinishing);
        Intent result = shadowOf(verify).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertFalse(result.getBooleanExtra("profile_completed", true));
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("98" + phone, next.getStringExtra("user_id"));

        shadowLogin.receiveResult(sent.intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("jwt"), Prefs.getJwtToken(login));
        assertTrue(Prefs.isLoggedIn(login));
        assertEquals("phone", shadowLogin.getNextStartedActivity().getStringExtra("provider"));

        // The cooldown survives a restart: the button stays off and a tap only tells the seconds left.
        PhoneLoginActivity again = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        assertFalse(again.sendCodeButton.isEnabled());
        Prefs.setLastPhoneRequestTime(again, System.currentTimeMillis() - 44_500);
        again.phoneInput.setText(phone);
        again.sendCodeButton.performClick();
        assertEquals(again.getString(R.string.try_again_after_seconds, 75), again.phoneInput.getError().toString());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void wrongCodesAndRefusedRequestsShowTheirErrors() throws Exception {
        StandInBackend.failNext("/request-code", 500);
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.phoneInput.setText(AuthFixtures.newPhone());
        login.sendCodeButton.performClick();
        await(() -> login.phoneInput.getError() != null);
        assertTrue(login.phoneInput.getError().toString().contains("Forced failure 500"));
        assertTrue(login.sendCodeButton.isEnabled());

        Intent intent = new Intent().putExtra("phone", "+98" + AuthFixtures.newPhone());
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        verify.verifyButton.performClick();
        assertEquals(verify.getString(R.string.code_error), verify.codeInput.getError().toString());
        verify.codeInput.setText("000000");
        verify.verifyButton.performClick();
        await(() -> verify.verifyButton.isEnabled());
        assertEquals(verify.getString(R.string.error_invalid_code), verify.codeInput.getError().toString());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void normalizeContactKeepsDigitsOrLowercasesEmails() {
        assertEquals("1555010", VerifyCodeActivity.normalizeContact(" +1 (555) 010 "));
        assertEquals("a.b@mail.example", VerifyCodeActivity.normalizeContact("A.B@Mail.Example"));
        assertEquals("", VerifyCodeActivity.normalizeContact("phone"));
        assertNull(VerifyCodeActivity.normalizeContact("  "));
        assertNull(VerifyCodeActivity.normalizeContact(null));
    }

    /** Verify answers carry the token and the profile flag in several shapes. */
    @Test
    public void verifyAnswerTokenAndProfileFlagLookups() {
        assertVerified("{\"success\":true,\"jwt\":\"  Bearer \\\"abc\\\" \"}", "abc", false);
        // A Boolean false on the answer itself wins over providerData.
        assertVerified("{\"success\":true,\"token\":\"t4\",\"profile_completed\":false,\"providerData\":{\"profileCompleted\":true}}", "t4", false);
        assertVerified("{\"success\":true,\"providerData\":{\"token\":\"\",\"jwt\":\"t2\",\"hasProfile\":\"1\"}}", "t2", true);
        assertVerified("{\"success\":true,\"token\":\"t3\",\"profileCompleted\":\"true\"}", "t3", true);
    }

    private static void assertVerified(String json, String token, boolean completed) {
        Intent intent = new Intent().putExtra("phone", "+989120000000").putExtra("for_result", true);
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        ApiResponse body = new Gson().fromJson(json, ApiResponse.class);
        new OtpRequestCallback(verify, "989120000000", 13).onResponse(ApiClient.getInstance("phone").health(), retrofit2.Response.success(body));
        Intent result = shadowOf(verify).getResultIntent();
        assertEquals(token, result.getStringExtra("jwt"));
        assertEquals(completed, result.getBooleanExtra("profile_completed", !completed));
        String opened = shadowOf(verify).getNextStartedActivity().getComponent().getClassName();
        assertEquals((completed ? MainActivity.class : CompleteProfileActivity.class).getName(), opened);
    }
}
