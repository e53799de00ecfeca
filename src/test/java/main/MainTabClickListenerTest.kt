/*
 * Checks what MainTabClickListener does for each tab index when its view is clicked in a running
 * MainActivity: indices 0 to 2 put a store, courses or news fragment into the container and
 * highlight the clicked tab, while other indices start another activity and leave the fragment and
 * highlight as they were.
 */
package main

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import app.belmeren.ui.courses.CoursesFragment
import app.belmeren.ui.main.MainActivity
import app.belmeren.ui.news.NewsFragment
import app.belmeren.ui.profile.ProfileActivity
import app.belmeren.ui.settings.SettingsActivity
import app.belmeren.ui.shop.StoreFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTabClickListenerTest {
    @Test
    fun tabsSwapFragmentsOrOpenScreens() {
        // The language preference is committed synchronously so that it is written before
        // MainActivity is created.
        ApplicationProvider.getApplicationContext<android.content.Context>().getSharedPreferences("planet_prefs", 0).edit().putString("key_lang", "en").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sets the listener on a tab view, clicks it, runs the main looper so that the fragment
        // transaction completes, and returns the fragment now in the container.
        fun click(tab: Int, view: View) = view.run {
            setOnClickListener(MainTabClickListener(activity, tab))
            performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        }
        // Takes the next intent MainActivity started and gives the class name of its target.
        fun started() = shadowOf(activity).nextStartedActivity.component!!.className
        assertTrue(click(2, activity.profileTab) is NewsFragment)
        // The clicked tab becomes fully opaque and the store tab is dimmed to 0.6.
        assertEquals(listOf(0.6f, 1f), listOf(activity.storeTab.alpha, activity.profileTab.alpha))
        assertTrue(click(1, activity.cartTab) is CoursesFragment)
        assertTrue(click(0, activity.storeTab) is StoreFragment)
        assertEquals(1f, activity.storeTab.alpha)
        // 3 opens the profile and any other index settings; neither changes fragment or highlight.
        assertTrue(click(3, activity.profileTab) is StoreFragment)
        assertEquals(ProfileActivity::class.java.name, started())
        click(-1, activity.profileTab)
        assertEquals(SettingsActivity::class.java.name, started())
        // The profile tab keeps the dimmed alpha it got when the store tab was selected.
        assertEquals(0.6f, activity.profileTab.alpha)
    }
}
