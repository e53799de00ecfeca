/*
 * Tests CoordinatorLayout and its behaviors: inflating a behavior from a class name given in
 * layout attributes, passing dependency changes, removals and hierarchy events on, handling window
 * insets, and saving each child's behavior state by view id. Recorder is the behavior on every
 * test child. It logs what the layout tells it into events, which the tests compare with expected
 * lists, and keeps one flag that survives a save and restore.
 */
package app.belmeren.coordinator

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.AbsSavedState
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import widget.BooleanSavedState

@RunWith(RobolectricTestRunner::class)
class CoordinatorLayoutTest {
    // Records what the layout tells it and saves one flag for its child.
    class Recorder(context: Context, attrs: AttributeSet?) : CoordinatorBehavior() {
        /**
         * Entries read "changed <dependency id>" or "removed <child id>".
         */
        val events = mutableListOf<String>()
        var flag = false

        /**
         * add returns true, so "&& false" logs the call and always returns false.
         */
        override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View) = events.add("changed ${dependency.id}") && false
        override fun onViewRemoved(child: View) { events += "removed ${child.id}" }
        /**
         * Wraps flag in a BooleanSavedState over the empty superstate; the restore below reads it
         * back into flag.
         */
        override fun onSaveInstanceState(child: View) = BooleanSavedState(AbsSavedState.EMPTY_STATE).also { it.enabled = flag }
        override fun onRestoreInstanceState(child: View, state: Parcelable) { flag = (state as BooleanSavedState).enabled }
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The binary name, with $ before the nested class, is what a class-name lookup needs; Kotlin
     * writes it as \$.
     */
    private val recorder = "app.belmeren.coordinator.CoordinatorLayoutTest\$Recorder"

    /**
     * Each child gets wrap_content size, the named behavior, an anchor on android.R.id.text1 and
     * end gravity, so the anchor view becomes its dependency.
     */
    private fun params(layout: CoordinatorLayout, behavior: String) = layout.generateLayoutParams(Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.layout_width, "wrap_content").addAttribute(android.R.attr.layout_height, "wrap_content")
        .addAttribute(R.attr.layout_behavior, behavior).addAttribute(R.attr.layout_anchor, "@android:id/text1")
        .addAttribute(android.R.attr.layout_gravity, "end").build())

    /**
     * Adds the view to the layout at once with a Recorder behavior, so it can be read back through
     * recorder.
     */
    private fun child(layout: CoordinatorLayout, id: Int) = View(layout.context).also { it.id = id; layout.addView(it, params(layout, recorder)) }

    /**
     * The cast fails for any child whose behavior is not a Recorder.
     */
    private val View.recorder get() = (layoutParams as CoordinatorLayoutParams).behavior as Recorder

    @Test
    fun behaviorsAreInflatedByClassName() {
        val layout = CoordinatorLayout(context)
        val lp = params(layout, recorder)
        assertTrue(lp.behavior is Recorder)
        assertEquals(Gravity.END, lp.gravity)
        // The @android:id/text1 reference resolves to the framework id.
        assertEquals(android.R.id.text1, lp.anchorId)
        // Relative to the app package, and bare names in the layout's own package.
        assertTrue(params(layout, ".coordinator.CoordinatorLayoutTest\$Recorder").behavior is Recorder)
        assertTrue(params(layout, "CoordinatorLayoutTest\$Recorder").behavior is Recorder)
        // A name that cannot be found is resolved against the layout's own package, and the
        // message gives that full name.
        val e = runCatching { params(layout, "Missing") }.exceptionOrNull()
        assertEquals("Could not inflate Behavior subclass app.belmeren.coordinator.Missing", e!!.message)
    }

    @Test
    fun hierarchyPreDrawAndInsetsReachBehaviorsAndListeners() {
        // The activity gives the layout a window, so pre-draw and inset dispatch reach it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // fitsSystemWindows is set so the layout takes part in window insets.
        val layout = CoordinatorLayout(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.fitsSystemWindows, "true").build())
        val hierarchy = mutableListOf<String>()
        layout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { hierarchy += "added ${child.id}" }
            override fun onChildViewRemoved(parent: View, child: View) { hierarchy += "removed ${child.id}" }
        })
        // The anchor is added before the child so the child's dependency already exists.
        val anchor = View(activity).also { it.id = android.R.id.text1; layout.addView(it) }
        val events = child(layout, 2).recorder.events
        activity.setContentView(layout)
        // Runs the pending layout and draw passes before the events are checked.
        shadowOf(Looper.getMainLooper()).idle()

        // Drops whatever the first passes logged, so only the calls below are compared.
        events.clear()
        layout.viewTreeObserver.dispatchOnPreDraw()
        layout.removeView(anchor)
        // Pre-draw reports the anchor as changed; removing the anchor reaches child 2's behavior
        // with child 2 itself, hence "removed 2".
        assertEquals(listOf("changed ${android.R.id.text1}", "removed 2"), events)
        // The listener the test set still sees every add and remove, anchor included.
        assertEquals(listOf("added ${android.R.id.text1}", "added 2", "removed ${android.R.id.text1}"), hierarchy)

        val top = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
        ViewCompat.dispatchApplyWindowInsets(layout, top)
        // A top inset of 24 is kept as the last insets.
        assertEquals(24, layout.mLastInsets.systemWindowInsetTop)
        // With a top inset the layout draws a status bar background, so it must not skip drawing.
        assertTrue(layout.mDrawStatusBarBackground && !layout.willNotDraw())
        ViewCompat.dispatchApplyWindowInsets(layout, WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 9)).build())
        // Insets with no top inset turn that background off, and the layout skips drawing again.
        assertTrue(!layout.mDrawStatusBarBackground && layout.willNotDraw())
    }

    @Test
    fun childStatesAreSavedAndNestedScrollsDeclinedByDefault() {
        // Both layouts and both children share ids 1 and 2, since saved states are matched by id.
        val layout = CoordinatorLayout(context).also { it.id = 1 }
        val child = child(layout, 2)
        child.recorder.flag = true
        val container = SparseArray<Parcelable>()
        layout.saveHierarchyState(container)
        val again = CoordinatorLayout(context).also { it.id = 1 }
        val restored = child(again, 2)
        again.restoreHierarchyState(container)
        // The flag set before the save comes back in the second layout's behavior.
        assertTrue(restored.recorder.flag)

        // The default behavior declines the nested scroll, and afterwards the child's params
        // report isBlocked(1).
        assertFalse(layout.onStartNestedScroll(child, child, View.SCROLL_AXIS_VERTICAL))
        assertTrue((child.layoutParams as CoordinatorLayoutParams).isBlocked(1))
        val consumed = intArrayOf(3, 0)
        child.recorder.onNestedScrollConsumed(layout, child, 0, 5, 7, consumed)
        // 3 + 5 = 8 and 0 + 7 = 7: the amounts are added to what consumed already holds, not
        // written over it.
        assertEquals(listOf(8, 7), consumed.toList())
    }
}
