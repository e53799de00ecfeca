/*
 * Runs CompleteProfileActivity against StandInBackend. A user the backend knows gets the profile
 * saved on the server, the completed and logged-in flags set and MainActivity opened. Blank or
 * non-numeric fields raise toasts before any request is made, and a save the backend refuses
 * leaves the screen open with nothing stored.
 */
package app.belmeren.network;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.belmeren.PreferencesUtil;
import app.belmeren.R;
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
public class CompleteProfileTest {

    /**
     * Each test needs a running backend and Retrofit answering on the main looper before the
     * activity is built.
     */
    private static CompleteProfileActivity open(String userId) throws Exception {
        StandInBackend.start();
        // Must run before anything in this JVM first loads Retrofit's Platform class, since that
        // class chooses its platform only once.
        AuthFixtures.retrofitAsOnAndroid();
        // The activity reads the user id and the provider from these extras.
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("provider", "phone");
        return Robolectric.buildActivity(CompleteProfileActivity.class, intent).setup().get();
    }

    /**
     * The strings fill first name, last name, age and city in that order; fewer than four throw
     * before the click.
     */
    private static void save(CompleteProfileActivity a, String... firstLastAgeCity) {
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etAge, R.id.etCity};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(firstLastAgeCity[i]);
        a.findViewById(R.id.btnSaveProfile).performClick();
    }

    @Test
    public void aCompletedProfileIsSavedAndOpensTheMainScreen() throws Exception {
        String phone = AuthFixtures.newPhone();
        // Logging the phone in creates the backend user; the user id is 98 plus the phone, the
        // same number with its + removed.
        String token = AuthFixtures.phoneToken(phone);
        CompleteProfileActivity activity = open("98" + phone);
        save(activity, "Sara", "Ahmadi", "29", "Tabriz");
        // The answer comes in on a network thread, so the looper is run until an activity start
        // shows up; peeking leaves it for the next line.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferencesUtil.isProfileCompleted(activity) && Prefs.isLoggedIn(activity));
        assertEquals("98" + phone, PreferencesUtil.getUserId(activity));
        // Reads the stored profile back with the same bearer token; index 1 is the body.
        String profile = StandInBackend.http("GET", "https://api.profiles.example/profile/98" + phone, null,
                "Authorization", "Bearer " + token)[1];
        // Passing the body as the message shows it when the check fails.
        assertTrue(profile, profile.contains("\"profile_completed\":true") && profile.contains("\"city\":\"Tabriz\""));
    }

    @Test
    public void fieldChecksAndARefusedSaveKeepTheScreen() throws Exception {
        // This phone was never logged in, so the backend does not know the user.
        CompleteProfileActivity activity = open("98" + AuthFixtures.newPhone());
        // A last name of only a space counts as unfilled.
        save(activity, "Sara", " ", "29", "Tabriz");
        assertEquals(activity.getString(R.string.toast_please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        // An age that is not a number is refused before any request is made.
        save(activity, "Sara", "Ahmadi", "twenty", "Tabriz");
        assertEquals(activity.getString(R.string.toast_age_must_be_number), ShadowToast.getTextOfLatestToast());

        // The backend does not know this user: the save is refused.
        save(activity, "Sara", "Ahmadi", "29", "Tabriz");
        String failed = activity.getString(R.string.toast_failed_to_save_profile);
        // The refusal also arrives on a network thread, so the test waits for its toast.
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Neither the start of an activity nor the completed flag follows a refused save.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferencesUtil.isProfileCompleted(activity));
    }
}
