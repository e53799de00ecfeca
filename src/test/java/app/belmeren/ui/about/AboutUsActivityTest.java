/*
 * Checks that AboutUsActivity takes its language from the key_lang entry in planet_prefs. English
 * gives a left-to-right window and the English toolbar title, while Persian gives right-to-left
 * and the Persian title. launch writes the language before it builds the activity, so each screen
 * reads the value set just before it. The test also checks that up navigation returns true and
 * finishes the screen.
 */
package app.belmeren.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import app.belmeren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    static AboutUsActivity launch(String lang) {
        // commit writes synchronously, unlike apply, so the activity built on the next line
        // already sees the new language.
        ApplicationProvider.getApplicationContext().getSharedPreferences("planet_prefs", 0).edit().putString("key_lang", lang).commit();
        return Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    static String text(AboutUsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void textsAndDirectionFollowTheLanguageAndUpCloses() {
        AboutUsActivity en = launch("en");
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.getWindow().getDecorView().getLayoutDirection());
        assertEquals("About us", ((Toolbar) en.findViewById(R.id.toolbarAbout)).getTitle().toString());
        assertEquals(en.getString(R.string.app_name), text(en, R.id.appName));
        // These views are checked only for non-empty text, so their wording can change without
        // breaking the test.
        for (int id : new int[] {R.id.appDescription, R.id.heading_eng, R.id.heading_ar, R.id.appCopyright}) {
            assertTrue(text(en, id).length() > 0);
        }
        assertTrue(en.onSupportNavigateUp());
        assertTrue(en.isFinishing());

        // A second activity is built after the preference changes; the first one is already
        // finishing and is not reused.
        AboutUsActivity fa = launch("fa");
        assertEquals(View.LAYOUT_DIRECTION_RTL, fa.getWindow().getDecorView().getLayoutDirection());
        assertEquals("درباره ما", ((Toolbar) fa.findViewById(R.id.toolbarAbout)).getTitle().toString());
    }
}
