/*
 * Tests MainActivity's profile fetch. With the fetchProfile extra and a saved phone login, the
 * activity asks the backend for the profile and stores the user id from the reply.
 * AuthorizedRequest and UserIdCallback choose the bearer token and accept only ids of a valid
 * shape.
 */
package main;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.belmeren.PreferencesUtil;
import app.belmeren.testing.AuthFixtures;
import app.belmeren.testing.StandInBackend;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;
import json.JsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFetchTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Runs before each test, so every MainActivity is created with the language set to en.
        context.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).edit().putString("key_lang", "en").commit();
    }

    @Test
    public void fetchProfileStoresTheUserIdTheBackendReturns() throws Exception {
        // Starts the test backend before any request is made.
        StandInBackend.start();
        String phone = AuthFixtures.newPhone();
        PreferencesUtil.saveProvider(context, "phone");
        PreferencesUtil.savePhoneToken(context, AuthFixtures.phoneToken(phone));
        // The saved id has a plus sign and a space, but the assertion below expects only the
        // digits, so the fetched id replaces it.
        PreferencesUtil.saveUserId(context, "+98 " + phone);
        Intent intent = new Intent(context, MainActivity.class).putExtra("fetchProfile", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until the fetch has marked the profile completed.
        await(() -> PreferencesUtil.isProfileCompleted(main));
        assertEquals("98" + phone, PreferencesUtil.getUserId(main));
    }

    @Test
    public void headersPreferTheProviderTokenAndIdsMustLookValid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserIdCallback callback = new UserIdCallback(main);
        // The last argument is the provider; with phone, a saved phone token is preferred to the
        // JWT.
        AuthorizedRequest request = new AuthorizedRequest(main, "https://api.profiles.example/profile/1", callback, callback, "phone");
        // No token has been saved yet, so there is no Authorization header.
        assertNull(request.getHeaders().get("Authorization"));
        Prefs.setJwtToken(main, "jwt1");
        assertEquals("Bearer jwt1", request.getHeaders().get("Authorization"));
        PreferencesUtil.savePhoneToken(main, "p1");
        assertEquals("Bearer p1", request.getHeaders().get("Authorization"));

        // user_id wins over email; an id needs an e-mail shape or 8 to 16 digits.
        callback.onResponse(new JsonBuilder("{\"user_id\":\"abc\",\"email\":\"x@y.z\"}"));
        // Neither the abc id, chosen over the email, nor this seven-digit id leaves the profile
        // completed.
        callback.onResponse(new JsonBuilder("{\"data\":{\"id\":\"1234567\"}}"));
        assertFalse(PreferencesUtil.isProfileCompleted(main));
        // Eight digits split by dashes are accepted and stored with the dashes kept.
        callback.onResponse(new JsonBuilder("{\"data\":{\"id\":\"12-34-56-78\"}}"));
        assertEquals("12-34-56-78", PreferencesUtil.getUserId(main));
        callback.onResponse(new JsonBuilder("{\"email\":\"Ana@Mail.example\"}"));
        assertEquals("Ana@Mail.example", PreferencesUtil.getUserId(main));
        assertTrue(PreferencesUtil.isProfileCompleted(main));
    }
}
