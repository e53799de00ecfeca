package app.belmeren.coordinator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.test.core.app.ApplicationProvider;

import app.belmeren.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import widget.BooleanSavedState;

@RunWith(RobolectricTestRunner.class)
public class CoordinatorLayoutTest {
    /** Records what the layout tells it and saves one flag for its child. */
    public static class Recorder extends CoordinatorBehavior {
        final List<String> events = new ArrayList<>();
        boolean flag;

        public Recorder(Context context, AttributeSet attrs) {
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            events.add("changed " + dependency.getId());
            return false;
        }

        @Override
        public void onViewRemoved(View child) {
            events.add("removed " + child.getId());
        }

        @Override
        public Parcelable onSaveInstanceState(View child) {
            BooleanSavedState state = new BooleanSavedState(AbsSavedState.EMPTY_STATE);
            state.enabled = flag;
            return state;
        }

        @Override
        public void onRestoreInstanceState(View child, Parcelable state) {
            flag = ((BooleanSavedState) state).enabled;
        }
    }

    static final String RECORDER = "app.belmeren.coordinator.CoordinatorLayoutTest$Recorder";

    static CoordinatorLayoutParams params(CoordinatorLayout layout, String behavior) {
        return layout.generateLayoutParams(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layout_behavior, behavior)
                .addAttribute(R.attr.layout_anchor, "@android:id/text1")
                .addAttribute(android.R.attr.layout_gravity, "end").build());
    }

    static View child(CoordinatorLayout layout, int id, String behavior) {
        View child = new View(layout.getContext());
        child.setId(id);
        layout.addView(child, params(layout, behavior));
        return child;
    }

    static Recorder recorder(View child) {
        return (Recorder) ((CoordinatorLayoutParams) child.getLayoutParams()).behavior;
    }

    @Test
    public void behaviorsAreInflatedByClassName() {
        CoordinatorLayout layout = new CoordinatorLayout(ApplicationProvider.getApplicationContext());
        CoordinatorLayoutParams lp = params(layout, RECORDER);
        assertTrue(lp.behavior instanceof Recorder);
        assertEquals(Gravity.END, lp.gravity);
        assertEquals(android.R.id.text1, lp.anchorId);
        // Relative to the app package, and bare names in the layout's own package.
        assertTrue(params(layout, ".coordinator.CoordinatorLayoutTest$Recorder").behavior instanceof Recorder);
        assertTrue(params(layout, "CoordinatorLayoutTest$Recorder").behavior instanceof Recorder);
        try {
            params(layout, "Missing");
            throw new AssertionError();
        } catch (RuntimeException e) {
            assertEquals("Could not inflate Behavior subclass app.belmeren.coordinator.Missing", e.getMessage());
        }
        assertNull(new CoordinatorLayoutParams().behavior);
    }

    @Test
    public void hierarchyPreDrawAndInsetsReachBehaviorsAndListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.fitsSystemWindows, "true").build());
        List<String> hierarchy = new ArrayList<>();
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                hierarchy.add("added " + child.getId());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                hierarchy.add("removed " + child.getId());
            }
        });
        View anchor = new View(activity);
        anchor.setId(android.R.id.text1);
        layout.addView(anchor);
        Recorder recorder = recorder(child(layout, 2, RECORDER));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        recorder.events.clear();
        layout.getViewTreeObserver().dispatchOnPreDraw();
        layout.removeView(anchor);
        assertEquals(List.of("changed " + android.R.id.text1, "removed 2"), recorder.events);
        assertEquals(List.of("added " + android.R.id.text1, "added 2", "removed " + android.R.id.text1), hierarchy);

        WindowInsetsCompat top = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build();
        ViewCompat.dispatchApplyWindowInsets(layout, top);
        assertEquals(24, layout.mLastInsets.getSystemWindowInsetTop());
        assertTrue(layout.mDrawStatusBarBackground);
        assertFalse(layout.willNotDraw());
        ViewCompat.dispatchApplyWindowInsets(layout, new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 9)).build());
        assertFalse(layout.mDrawStatusBarBackground);
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void childStatesAreSavedAndNestedScrollsDeclinedByDefault() {
        Context context = ApplicationProvider.getApplicationContext();
        CoordinatorLayout layout = new CoordinatorLayout(context);
        layout.setId(1);
        View child = child(layout, 2, RECORDER);
        recorder(child).flag = true;
        SparseArray<Parcelable> container = new SparseArray<>();
        layout.saveHierarchyState(container);

        CoordinatorLayout again = new CoordinatorLayout(context);
        again.setId(1);
        View restored = child(again, 2, RECORDER);
        again.restoreHierarchyState(container);
        assertTrue(recorder(restored).flag);

        assertFalse(layout.onStartNestedScroll(child, child, View.SCROLL_AXIS_VERTICAL));
        assertTrue(((CoordinatorLayoutParams) child.getLayoutParams()).isBlocked(1));
        int[] consumed = {3, 0};
        recorder(child).onNestedScrollConsumed(layout, child, 0, 5, 7, consumed);
        assertArrayEquals(new int[] {8, 7}, consumed);
    }
}
