/*
 * Walks the course screens: the list, a course's details, the type picker, the player and the
 * theory-and-quiz screen. start() builds an activity from the given intent or from an explicit one
 * for its class. click() presses a view and returns the intent that press started, which the next
 * start() receives. The title is checked in English, then again after saving fa under key_lang.
 * The Persian title is then followed through details and the type picker into the names of the two
 * cart rows the picker adds.
 */
package app.belmeren.ui.courses

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import app.belmeren.data.local.AppDatabase
import app.belmeren.data.repository.CartRepository
import app.belmeren.testing.AuthFixtures.await
import app.belmeren.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoursesFlowTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * The cart is emptied so that the later count of exactly two rows comes only from this test's
     * presses.
     */
    @Before
    fun emptyCart() = runBlocking(Dispatchers.IO) { AppDatabase.getInstance(app).cartDao().clearCart(); Unit }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    private fun click(activity: Activity, id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        // Each call takes the next started intent not yet read, so clicks and reads have to
        // alternate.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun courseCardLeadsToDetailsTypesVideoAndQuiz() {
        assertEquals("Python Beginner Course", start(CoursesActivity::class.java).findViewById<TextView>(R.id.labelText).text.toString())
        // commit writes synchronously, so the next CoursesActivity already reads the saved
        // language.
        app.getSharedPreferences("planet_prefs", 0).edit().putString("key_lang", "fa").commit()
        val courses = start(CoursesActivity::class.java)
        val title = courses.findViewById<TextView>(R.id.labelText).text.toString()
        assertEquals("آموزش پایتون مقدماتی", title)

        val toDetails = click(courses, R.id.itemCard)
        assertEquals(CourseDetailsActivity::class.java.name, toDetails.component!!.className)
        val details = start(CourseDetailsActivity::class.java, toDetails)
        assertEquals(title, details.findViewById<TextView>(R.id.courseTitle).text.toString())
        val toType = click(details, R.id.btnChooseType)
        assertEquals(CourseTypeActivity::class.java.name, toType.component!!.className)
        // The type picker gets the course title, not a numeric id, in its course_id extra.
        assertEquals(title, toType.getStringExtra("course_id"))
        assertEquals(YouTubePlayerActivity::class.java.name, click(details, R.id.btnWatchVideo).component!!.className)
        assertEquals(TheoryAndQuizActivity::class.java.name, click(details, R.id.btnTheoryQuiz).component!!.className)

        val type = start(CourseTypeActivity::class.java, toType)
        type.findViewById<View>(R.id.btnSessions).performClick()
        type.findViewById<View>(R.id.btnselfpaced).performClick()
        val repo = CartRepository(app)
        // The two presses add their rows in the background, so the test waits for both before
        // reading the names.
        await { runBlocking { repo.getAllCartItems() }.size == 2 }
        assertEquals(setOf("$title (جلسات)", "$title (خودآموز)"), runBlocking { repo.getAllCartItems() }.map { it.name }.toSet())

        val player = start(YouTubePlayerActivity::class.java)
        // Started without any extra, the player still puts exactly one view into the content
        // frame.
        assertEquals(1, player.findViewById<ViewGroup>(android.R.id.content).childCount)
        val quiz = start(TheoryAndQuizActivity::class.java)
        assertEquals(MainActivity::class.java.name, click(quiz, R.id.btnFinish).component!!.className)
        assertTrue(quiz.isFinishing)
    }
}
