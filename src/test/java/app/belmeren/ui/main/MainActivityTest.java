/*
 * Covers MainActivity's start-up routing and its tabs, driven by the key_lang and force_update
 * entries of planet_prefs that prefs() writes synchronously. With no saved language, MainActivity
 * finishes and starts LanguageActivity. The picker's second button saves fa, turns its window
 * right-to-left and starts MainActivity, which then runs right-to-left with Persian labels. With a
 * language saved, the tabs swap fragments and dimming and the icons start screens. The
 * force_update flag sends MainActivity to LoginActivity.
 */
package app.belmeren.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.belmeren.R;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.ui.cart.CartActivity;
import app.belmeren.ui.courses.CoursesActivity;
import app.belmeren.ui.language.LanguageActivity;
import app.belmeren.ui.profile.ProfileFragment;
import app.belmeren.ui.shop.ShopActivity;
import app.belmeren.ui.shop.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void prefs(String lang, boolean forceUpdate) {
        Context c = ApplicationProvider.getApplicationContext();
        c.getSharedPreferences("planet_prefs", 0).edit().putString("key_lang", lang).putBoolean("force_update", forceUpdate).commit();
    }

    static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null both when nothing was started and when the intent names no component, so a
        // missing start fails the assertEquals rather than throwing.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void persianIsSavedAndMainOpensRightToLeft() {
        // Without a saved language MainActivity hands on to the picker and shows nothing.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        assertNull(first.storeTab);
        assertEquals(LanguageActivity.class.getName(), next(first));

        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        picker.secondLanguageButton.performClick();
        assertEquals("fa", picker.getSharedPreferences("planet_prefs", 0).getString("key_lang", null));
        assertEquals(View.LAYOUT_DIRECTION_RTL, picker.getWindow().getDecorView().getLayoutDirection());
        assertEquals(MainActivity.class.getName(), next(picker));
        assertTrue(picker.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity reads the saved fa, and its configuration is right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getResources().getConfiguration().getLayoutDirection());
        assertEquals("فروشگاه", ((android.widget.TextView) main.storeTab).getText().toString());
    }

    @Test
    public void tabsHighlightAndIconsOpenScreens() {
        prefs("en", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Store", ((android.widget.TextView) main.storeTab).getText().toString());
        // The unselected profile tab starts at alpha 0.6; a click raises it to 1.0 and dims the
        // store tab.
        assertEquals(0.6f, main.profileTab.getAlpha(), 0f);

        main.profileTab.performClick();
        // The fragment transaction is posted to the main looper, so the looper is idled before the
        // container is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ProfileFragment);
        assertEquals(1.0f, main.profileTab.getAlpha(), 0f);
        assertEquals(0.6f, main.storeTab.getAlpha(), 0f);

        main.leftIcon.performClick();
        assertEquals(CartActivity.class.getName(), next(main));

        main.storeTab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StoreFragment);
        // btnShop and btnCourses are looked up only after StoreFragment is back in the container.
        main.findViewById(R.id.btnShop).performClick();
        assertEquals(ShopActivity.class.getName(), next(main));
        main.findViewById(R.id.btnCourses).performClick();
        assertEquals(CoursesActivity.class.getName(), next(main));
    }

    @Test
    public void forceUpdateSendsMainToTheLoginScreen() {
        // A language is saved as well, so only the force_update flag differs from the tab test.
        prefs("en", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }
}
