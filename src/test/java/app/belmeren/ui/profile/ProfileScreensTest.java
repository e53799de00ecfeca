/*
 * Walks the profile, settings, news and privacy screens in one test. clickNext() presses a view
 * and returns the class name of the activity that press started; it throws when none was started.
 * The account button's label and target follow the logged-in flag that Prefs.setLoggedIn stores. A
 * new ProfileActivity is built after the flag changes.
 */
package app.belmeren.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.belmeren.R;
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;
import app.belmeren.ui.about.AboutUsActivity;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.ui.help.HelpActivity;
import app.belmeren.ui.language.LanguageActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.ui.misc.PrivacyPolicyActivity;
import app.belmeren.ui.news.NewsFragment;
import app.belmeren.ui.settings.SettingsActivity;
import app.belmeren.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    static String clickNext(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileSettingsNewsAndPolicyScreens() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With no login stored, the account button offers to log in and opens LoginActivity.
        assertEquals("Log in or sign up", ((Button) profile.findViewById(R.id.btnAccount)).getText().toString());
        assertEquals(LoginActivity.class.getName(), clickNext(profile, R.id.btnAccount));
        assertEquals(SettingsActivity.class.getName(), clickNext(profile, R.id.btnSettings));
        // Logged in, the same entry leads to the personal details.
        Prefs.setLoggedIn(profile, true);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Personal details", ((Button) profile.findViewById(R.id.btnAccount)).getText().toString());
        assertEquals(PersonalDetailsActivity.class.getName(), clickNext(profile, R.id.btnAccount));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(LanguageActivity.class.getName(), clickNext(settings, R.id.btnLanguage));
        assertEquals(HelpActivity.class.getName(), clickNext(settings, R.id.btnHelp));
        assertEquals(AboutUsActivity.class.getName(), clickNext(settings, R.id.btnAbout));

        // Saving a language keeps MainActivity open instead of handing over to the language
        // picker.
        ApplicationProvider.getApplicationContext().getSharedPreferences("planet_prefs", 0).edit().putString("key_lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showFragment is called directly; idling the main looper runs its transaction before the
        // empty view is looked up.
        main.showFragment(new NewsFragment());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View empty = main.findViewById(R.id.newsEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no news items, the empty view is visible and shows its message.
        assertEquals("No news yet.", ((TextView) empty).getText().toString());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        android.view.ViewGroup content = policy.findViewById(android.R.id.content);
        // The policy text is the first child of the first child of the content frame.
        TextView text = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text), text.getText().toString());
        // Up returns true and finishes the activity.
        assertTrue(policy.onSupportNavigateUp());
        assertTrue(policy.isFinishing());
    }
}
