package app.belmeren.network;

import static app.belmeren.testing.AuthFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.belmeren.PreferencesUtil;
import app.belmeren.R;
import app.belmeren.testing.AuthFixtures;
import app.belmeren.testing.StandInBackend;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

    @Before
    public void setUp() throws Exception {
        StandInBackend.start();
        AuthFixtures.retrofitAsOnAndroid();
    }

    private static CompleteProfileActivity open(String userId) {
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("provider", "phone");
        return Robolectric.buildActivity(CompleteProfileActivity.class, intent).setup().get();
    }

    private static void fill(CompleteProfileActivity a, String first, String last, String age, String city) {
        ((EditText) a.findViewById(R.id.etFirstName)).setText(first);
        ((EditText) a.findViewById(R.id.etLastName)).setText(last);
        ((EditText) a.findViewById(R.id.etAge)).setText(age);
        ((EditText) a.findViewById(R.id.etCity)).setText(city);
    }

    @Test
    public void aCompletedProfileIsSavedAndOpensTheMainScreen() throws Exception {
        String phone = AuthFixtures.newPhone();
        String token = AuthFixtures.phoneToken(phone);
        CompleteProfileActivity activity = open("98" + phone);
        fill(activity, "Sara", "Ahmadi", "29", "Tabriz");
        activity.findViewById(R.id.btnSaveProfile).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.toast_profile_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesUtil.isProfileCompleted(activity));
        assertTrue(Prefs.isLoggedIn(activity));
        assertEquals("98" + phone, PreferencesUtil.getUserId(activity));
        assertTrue(activity.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).getBoolean("has_profile", false));
        String profile = StandInBackend.http("GET", "https://api.profiles.example/profile/98" + phone, null,
                "Authorization", "Bearer " + token)[1];
        assertTrue(profile, profile.contains("\"profile_completed\":true") && profile.contains("\"city\":\"Tabriz\""));
    }

    @Test
    public void fieldChecksAndARefusedSaveKeepTheScreen() throws Exception {
        CompleteProfileActivity activity = open("98" + AuthFixtures.newPhone());
        fill(activity, "Sara", " ", "29", "Tabriz");
        activity.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals(activity.getString(R.string.toast_please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        fill(activity, "Sara", "Ahmadi", "twenty", "Tabriz");
        activity.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals(activity.getString(R.string.toast_age_must_be_number), ShadowToast.getTextOfLatestToast());

        // The backend does not know this user: the save is refused.
        fill(activity, "Sara", "Ahmadi", "29", "Tabriz");
        activity.findViewById(R.id.btnSaveProfile).performClick();
        String failed = activity.getString(R.string.toast_failed_to_save_profile);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferencesUtil.isProfileCompleted(activity));
    }
}
