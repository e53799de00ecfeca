/*
 * Runs a first start of the app under Robolectric, picks the first offered language and checks the
 * stored language, the hand-off to MainActivity and the tab it opens.
 */
package app.belmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.belmeren.ui.language.LanguageActivity;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.ui.shop.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void firstLaunchPicksEnglishAndShowsTheStoreTab() throws Exception {
        // launch follows activities that finish at once, so the cast expects the language screen
        // to be the one left showing.
        LanguageActivity language = (LanguageActivity) StartApp.launch();
        language.firstLanguageButton.performClick();

        // The choice is read straight from the planet_prefs file under key_lang.
        assertEquals("en", language.getSharedPreferences("planet_prefs", Activity.MODE_PRIVATE).getString("key_lang", null));
        Intent next = Shadows.shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds MainActivity from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StoreFragment);
        // Full alpha marks the store tab as the selected one.
        assertEquals(1.0f, main.storeTab.getAlpha(), 0f);
    }
}
