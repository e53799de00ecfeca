/*
 * Runs the email screens end to end against the backend that StandInBackend.start() launches
 * before each test, using the address in BASE. Requests finish asynchronously, so tests do not
 * assert at once: they wait through AuthFixtures.await for the next started activity or for a
 * toast. Helpers open an activity with an intent and enter and submit a code on EmailOtpActivity.
 * The flows covered are password login, code login with its resend countdown, registration
 * followed by the profile screen and account deletion, and password reset. Other tests check the
 * messages and the re-enabled buttons after bad input, server errors, lost connections and double
 * taps.
 */
package app.belmeren.ui.auth;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.belmeren.PreferencesUtil;
import app.belmeren.R;
import app.belmeren.network.CompleteProfileActivity;
import app.belmeren.testing.AuthFixtures;
import app.belmeren.testing.StandInBackend;
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailAuthTest {
    static final String BASE = "https://code-sender.example";

    @Before
    public void setUp() {
        StandInBackend.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are bound and its
     * listeners are set when this returns.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Waits for the next activity the screen starts and checks its class.
    static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        // peek leaves the intent queued, so getNextStartedActivity below consumes it. Each started
        // activity can be checked only once.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The text must equal the latest toast exactly. An equal toast already showing would end the
     * wait at once.
     */
    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Types the code and taps the view with this numeric id. The screen is returned so callers can
     * check its buttons and the activity it starts next.
     */
    static EmailOtpActivity verify(Intent toOtp, String code) {
        EmailOtpActivity otp = open(EmailOtpActivity.class, toOtp);
        otp.otpInput.setText(code);
        otp.findViewById(2131296387).performClick();
        return otp;
    }

    @Test
    public void emailAndPasswordLoginSavesTheTokenAndOpensMain() throws Exception {
        String email = AuthFixtures.newEmail("secret1");
        EmailLoginActivity login = open(EmailLoginActivity.class, null);
        // The spaces around the email are deliberate. getUserId later equals the bare address, so
        // the screen trims the input.
        login.emailInput.setText(" " + email + " ");
        login.passwordInput.setText("secret1");
        login.loginButton.performClick();
        // The button is disabled as soon as it is tapped, before the request answers.
        assertFalse(login.loginButton.isEnabled());
        Intent main = next(login, MainActivity.class);
        // The fetchProfile extra tells MainActivity to load the profile after a fresh login.
        assertTrue(main.getBooleanExtra("fetchProfile", false));
        assertTrue(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.isLoggedIn(login));
        // The JWT in Prefs must match the auth_token in app_prefs, so both stores are written on
        // login.
        assertEquals(Prefs.getJwtToken(login), login.getSharedPreferences("app_prefs", 0).getString("auth_token", null));
        assertEquals(email, PreferencesUtil.getUserId(login));
    }

    @Test
    public void oneTimeCodeLoginVerifiesTheCodeAndResendsAfterTheCountdown() throws Exception {
        String email = AuthFixtures.newEmail("secret1");
        EmailLoginActivity login = open(EmailLoginActivity.class, null);
        login.emailInput.setText(email);
        // With no password typed, the tap requests a one-time code. The screen opens
        // EmailOtpActivity with the login flow and enables the button again.
        login.loginButton.performClick();
        Intent toOtp = next(login, EmailOtpActivity.class);
        assertEquals("login", toOtp.getStringExtra("extra_flow"));
        assertTrue(login.loginButton.isEnabled());

        // lastCode reads the code the backend last sent to this address.
        EmailOtpActivity otp = verify(toOtp, StandInBackend.lastCode(email));
        assertEquals(email, otp.emailText.getText().toString());
        assertFalse(otp.resendButton.isEnabled());
        awaitToast("Code verified");
        assertTrue(otp.verifyButton.isEnabled());

        // idleFor advances the main looper clock and runs the countdown's posted ticks without
        // real waiting. The pattern accepts 01:35 or 01:34, which is 95 or 94 seconds left after
        // 25, consistent with a two-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(otp.timerText.getText().toString().matches("01:3[45]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        // After 125 idle seconds in total the countdown has ended and shows the resend-ready text.
        assertEquals(otp.getString(R.string.otp_resend_ready), otp.timerText.getText().toString());
        otp.resendButton.performClick();
        awaitToast(otp.getString(R.string.otp_sent));
        assertFalse(otp.resendButton.isEnabled());
        // codes of the registration, the login and the resend
        assertEquals(3, StandInBackend.http("GET", BASE + "/__outbox?to=" + email, null)[1].trim().split("\n").length);
    }

    @Test
    public void registrationSignsInAsksForTheProfileAndTheAccountCanBeDeleted() throws Exception {
        // A fresh address built from nanoTime is used because registration needs an unknown email,
        // while newEmail returns an account that is already registered.
        String email = "r" + System.nanoTime() + "@mail.example";
        EmailRegisterActivity register = open(EmailRegisterActivity.class, null);
        register.emailInput.setText(email);
        register.passwordInput.setText("secret1");
        register.registerButton.performClick();
        Intent toOtp = next(register, EmailOtpActivity.class);
        assertEquals("register", toOtp.getStringExtra("extra_flow"));
        assertEquals(register.getString(R.string.register_code_sent), ShadowToast.getTextOfLatestToast());
        // The profile is not completed after registration, so a verified code leads to
        // CompleteProfileActivity instead of main.
        assertFalse(PreferencesUtil.isProfileCompleted(register));

        EmailOtpActivity otp = verify(toOtp, StandInBackend.lastCode(email));
        Intent profile = next(otp, CompleteProfileActivity.class);
        assertEquals(email, profile.getStringExtra("user_id"));
        assertEquals("email", profile.getStringExtra("provider"));
        assertTrue(otp.isFinishing());
        assertFalse(Prefs.getJwtToken(otp).isEmpty());
        // The header for the email provider is Bearer followed by the same JWT, and the deletion
        // below sends that header.
        assertEquals("Bearer " + Prefs.getJwtToken(otp), PreferencesUtil.getAuthorizationHeaderForProvider(otp, "email"));

        // The session the code left deletes the account.
        PersonalDetailsActivity details = open(PersonalDetailsActivity.class, null);
        // No credentials are seeded here. The deletion runs on the session that code verification
        // saved.
        details.submitButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(details, LoginActivity.class);
        assertNull(Prefs.getJwtToken(details));
        // Once the account is deleted, a password login answers 401.
        assertEquals("401", StandInBackend.http("POST", BASE + "/auth/login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}")[0]);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndLogsIn() throws Exception {
        String email = AuthFixtures.newEmail("oldpass1");
        // The prefilled email lets the code request go out with one tap and no typing.
        Intent start = new Intent().putExtra("extra_email_prefill", email);
        ForgotPasswordRequestActivity forgot = open(ForgotPasswordRequestActivity.class, start);
        forgot.findViewById(2131296385).performClick();
        Intent toOtp = next(forgot, EmailOtpActivity.class);
        assertEquals("forgot", toOtp.getStringExtra("extra_flow"));

        // After the code is verified in the forgot flow, the OTP screen starts
        // ResetPasswordActivity, and that intent is used to open it.
        Intent toReset = next(verify(toOtp, StandInBackend.lastCode(email)), ResetPasswordActivity.class);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, toReset);
        reset.newPasswordInput.setText("newpass1");
        reset.confirmPasswordInput.setText("newpass1");
        reset.resetButton.performClick();
        next(reset, MainActivity.class);
        assertTrue(reset.isFinishing());
        assertTrue(Prefs.isLoggedIn(reset));
        assertEquals(email, PreferencesUtil.getUserId(reset));
        // The old password now answers 401, which shows the reset replaced it.
        assertEquals("401", StandInBackend.http("POST", BASE + "/auth/login", "{\"email\":\"" + email + "\",\"password\":\"oldpass1\"}")[0]);
    }

    @Test
    public void badInputRefusedPasswordAndWrongCodeEachTellTheUser() throws Exception {
        String email = AuthFixtures.newEmail("secret1");
        EmailLoginActivity login = open(EmailLoginActivity.class, null);
        login.passwordInput.setText("secret1");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.email_required), ShadowToast.getTextOfLatestToast());
        // The email and format checks run locally: each toast is there at once without a wait, and
        // the button stays enabled.
        login.emailInput.setText("someone@");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());

        login.emailInput.setText(email);
        login.passwordInput.setText("wrong12");
        login.loginButton.performClick();
        // A wrong password reaches the backend, and the backend's own message is shown as the
        // toast.
        awaitToast("Invalid email or password");
        assertTrue(login.loginButton.isEnabled());
        assertFalse(Prefs.isLoggedIn(login));

        Intent toOtp = new Intent().putExtra("extra_email", email).putExtra("extra_flow", "login");
        // A blank code is refused before any request and shows the otp_required toast.
        EmailOtpActivity otp = verify(toOtp, " ");
        assertEquals(otp.getString(R.string.otp_required), ShadowToast.getTextOfLatestToast());
        // A seven-digit code does reach the backend and is refused there. The button is freed and
        // the screen stays open.
        otp.otpInput.setText("1234567");
        otp.verifyButton.performClick();
        awaitToast("Invalid or expired code");
        assertTrue(otp.verifyButton.isEnabled());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void serverErrorsAndLostConnectionsFreeTheButtonAgain() throws Exception {
        String email = AuthFixtures.newEmail("secret1");
        Intent toReset = new Intent().putExtra("extra_email", email);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, toReset);
        // failNext makes the next reset request answer 503. The toast shows the message from that
        // forced failure, and the button is enabled again.
        StandInBackend.failNext("/auth/reset-password", 503);
        reset.newPasswordInput.setText("newpass1");
        reset.confirmPasswordInput.setText("newpass1");
        reset.resetButton.performClick();
        awaitToast("Forced failure 503");
        assertTrue(reset.resetButton.isEnabled());

        EmailOtpActivity otp = open(EmailOtpActivity.class, new Intent().putExtra("extra_email", email));
        // Idling 120 seconds runs out the countdown so the resend button accepts a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        StandInBackend.failNext("/send-otp", 401);
        otp.resendButton.performClick();
        awaitToast("Forced failure 401");
        assertTrue(otp.resendButton.isEnabled());

        EmailRegisterActivity register = open(EmailRegisterActivity.class, null);
        // A forced status of 0 is reported as error_network, which shows how these screens treat a
        // lost connection.
        StandInBackend.failNext("/auth/register", 0);
        register.emailInput.setText("n" + System.nanoTime() + "@mail.example");
        register.passwordInput.setText("secret1");
        register.registerButton.performClick();
        awaitToast(register.getString(R.string.error_network));
        assertTrue(register.registerButton.isEnabled());
        // The requestInProgress flag is cleared as well as the button, so a later tap is not
        // ignored as a duplicate.
        assertFalse(register.requestInProgress.get());

        EmailLoginActivity login = open(EmailLoginActivity.class, null);
        StandInBackend.failNext("/auth/login", 0);
        login.emailInput.setText(email);
        login.passwordInput.setText("secret1");
        login.loginButton.performClick();
        awaitToast(login.getString(R.string.error_network));
        // The progress dialog is dismissed on the network failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(login.loginButton.isEnabled());
    }

    @Test
    public void aSecondTapWhileTheCodeIsRequestedSendsNothing() throws Exception {
        String email = AuthFixtures.newEmail("secret1");
        EmailLoginActivity login = open(EmailLoginActivity.class, null);
        login.emailInput.setText(email);
        login.loginButton.performClick();
        // The second tap arrives while the first code request is still in flight and must send
        // nothing.
        login.loginButton.performClick();
        next(login, EmailOtpActivity.class);
        // The sleep and the looper idle give a second request, if any, time to finish and post its
        // result before the outbox is counted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // one code from the registration, one from the first tap
        assertEquals(2, StandInBackend.http("GET", BASE + "/__outbox?to=" + email, null)[1].trim().split("\n").length);
        // next already consumed the first start, so an empty queue shows that the second tap
        // started no screen.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }
}
