package app.belmeren.ui.auth;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.belmeren.testing.AuthFixtures;
import app.belmeren.testing.StandInBackend;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    private static GoogleSignInActivity signIn(String token) {
        Intent intent = new Intent().putExtra("access_token", token);
        return Robolectric.buildActivity(GoogleSignInActivity.class, intent).setup().get();
    }

    @Test
    public void theHandedOverTokenFetchesTheUserAndLogsIn() throws Exception {
        StandInBackend.start();
        String email = AuthFixtures.newEmail("secret1");
        String[] answer = StandInBackend.http("POST", "https://auth-project.example/auth/v1/token",
                "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
        GoogleSignInActivity activity = signIn(AuthFixtures.field(answer[1], "access_token"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        await(activity::isFinishing);
        assertTrue(Prefs.isLoggedIn(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedTokenShowsTheMessageAndHidesTheProgressBar() throws Exception {
        StandInBackend.start();
        GoogleSignInActivity activity = signIn("not-a-token");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("دریافت اطلاعات کاربر ناموفق بود", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(Prefs.isLoggedIn(activity));
    }
}
