/*
 * Places children like a frame layout, each by its gravity inside the padding and its margins,
 * unless the behavior in the child's CoordinatorLayoutParams measures or places it. Anchor views
 * are looked up by id on every measure pass, and onChildViewsChanged hands them to the behaviors.
 * Nested-scroll calls go only to children whose behavior accepted the scroll when it started. A
 * flag in the layout params keeps that choice until the scroll stops. Saved state is keyed by
 * child id, so only children with an id and a behavior keep state across recreation.
 */
package app.belmeren.coordinator;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.auth.signin.ViewCallbackListener;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * A layout whose children may carry a {@link CoordinatorBehavior}, named in layout XML by class
 * (layout_behavior). Behaviors may measure and lay out their child, hear before each draw that the
 * child's anchor may have moved and when a view is removed, take part in nested scrolls and save the
 * state of their child.
 */
public class CoordinatorLayout extends ViewGroup {
    /** Package of a behavior named without one. */
    public static final String WIDGET_PACKAGE_NAME = CoordinatorLayout.class.getPackage().getName();
    /**
     * Argument types (Context, AttributeSet), the same pair a view receives when it is inflated
     * from XML.
     */
    public static final Class<?>[] CONSTRUCTOR_PARAMS = {Context.class, AttributeSet.class};
    /**
     * A ThreadLocal with no initial value, so get() returns null on each thread until a map is set
     * there.
     */
    public static final ThreadLocal<Map<String, Constructor<CoordinatorBehavior>>> sConstructors = new ThreadLocal<>();

    /**
     * Holds the listener callers pass to setOnHierarchyChangeListener. The platform's own slot
     * stays taken by the HierarchyChangeForwarder installed in the constructor.
     */
    public ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;
    public WindowInsetsCompat mLastInsets;
    public boolean mDrawStatusBarBackground;
    /**
     * A single instance, so the same object that is added on attach can be removed on detach.
     */
    private final CoordinatorPreDrawListener mPreDrawListener = new CoordinatorPreDrawListener(this);

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because the override below only stores the listener. A caller
        // setting a listener later therefore never replaces the forwarder.
        super.setOnHierarchyChangeListener(new HierarchyChangeForwarder(this));
        // Checked once, at construction, so turning fitsSystemWindows on afterwards installs no
        // insets listener.
        if (ViewCompat.getFitsSystemWindows(this)) {
            ViewCompat.setOnApplyWindowInsetsListener(this, new ViewCallbackListener(this));
        }
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the add in onAttachedToWindow, so the listener is not left on the view tree
        // after detach.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    /** Type 2 (a view is being removed) tells every behavior; other types tell those of anchored children. */
    public void onChildViewsChanged(int type) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
            // Children without a behavior are skipped for every type.
            if (lp.behavior == null) {
                continue;
            }
            if (type == 2) {
                lp.behavior.onViewRemoved(child);
            } else if (lp.anchorView != null) {
                lp.behavior.onDependentViewChanged(this, child, lp.anchorView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
            // Resolved for every child, GONE ones included, before the visibility check.
            // findViewById searches this layout's subtree, and an id it does not find leaves
            // anchorView null.
            lp.anchorView = lp.anchorId == View.NO_ID ? null : findViewById(lp.anchorId);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A behavior returning true has measured the child itself. Otherwise the child is
            // measured normally with its margins and no space marked as used.
            if (lp.behavior == null || !lp.behavior.onMeasureChild(this, child, widthMeasureSpec, 0, heightMeasureSpec)) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
            // The wanted size is the largest child plus its margins. For example, a 100-wide child
            // with 8 margins each side and an 80-wide child with none give width 116.
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // resolveSize fits the wanted size to the spec: EXACTLY takes the spec's size, AT_MOST
        // caps the wanted size at it, and UNSPECIFIED keeps the wanted size.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int direction = getLayoutDirection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CoordinatorBehavior behavior = ((CoordinatorLayoutParams) child.getLayoutParams()).behavior;
            // GONE children are not placed. A behavior returning true from onLayoutChild has
            // placed the child itself.
            if (child.getVisibility() != GONE && (behavior == null || !behavior.onLayoutChild(this, child, direction))) {
                onLayoutChild(child, direction);
            }
        }
    }

    /** Places child inside the padding and its margins by its layout_gravity (top start when unset). */
    public void onLayoutChild(View child, int layoutDirection) {
        CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
        // Area the child may use. With width 400, padding 16 and margins 8 on each side, left is
        // 24 and right is 376.
        Rect parent = new Rect(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                getWidth() - getPaddingRight() - lp.rightMargin, getHeight() - getPaddingBottom() - lp.bottomMargin);
        Rect out = new Rect();
        // An unset gravity (0) becomes top-start. The layout direction makes START resolve to the
        // right edge in right-to-left layouts.
        Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, child.getMeasuredWidth(),
                child.getMeasuredHeight(), parent, out, layoutDirection);
        child.layout(out.left, out.top, out.right, out.bottom);
    }

    @Override
    public CoordinatorLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CoordinatorLayoutParams(getContext(), attrs);
    }

    @Override
    protected CoordinatorLayoutParams generateDefaultLayoutParams() {
        return new CoordinatorLayoutParams();
    }

    @Override
    protected CoordinatorLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies keep behavior and anchor data. Margin params keep their margins, and plain params
        // keep only width and height.
        if (p instanceof CoordinatorLayoutParams) {
            return new CoordinatorLayoutParams((CoordinatorLayoutParams) p);
        }
        return p instanceof MarginLayoutParams ? new CoordinatorLayoutParams((MarginLayoutParams) p) : new CoordinatorLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert a child's foreign params through
        // generateLayoutParams(p) when the child is added.
        return p instanceof CoordinatorLayoutParams;
    }

    // Nested scrolls: a child takes part when its behavior does not block them and accepts the scroll.
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        boolean accepted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) view.getLayoutParams();
            CoordinatorBehavior behavior = lp.behavior;
            // The flag is true when the child has no behavior, when its behavior blocks nested
            // scrolls, or when it refuses the scroll; the short-circuit means onStartNestedScroll
            // is asked only when the first two checks pass. The flag is stored for the pre-scroll,
            // scroll and stop calls.
            lp.nestedScrollBlocked = behavior == null || behavior.blocksNestedScroll(view) || !behavior.onStartNestedScroll(view, axes, 0);
            // The scroll is accepted when at least one child takes part.
            accepted |= !lp.nestedScrollBlocked;
        }
        return accepted;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) view.getLayoutParams();
            // The same consumed array is passed to each behavior in child order.
            if (!lp.isBlocked(1) && lp.behavior != null) {
                lp.behavior.onNestedPreScroll(this, view, target, dx, dy, consumed, 0);
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // A fresh two-slot array for this call, passed to each behavior in child order along with
        // only the unconsumed distances.
        int[] consumed = new int[2];
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) view.getLayoutParams();
            if (!lp.isBlocked(1) && lp.behavior != null) {
                lp.behavior.onNestedScrollConsumed(this, view, 0, dxUnconsumed, dyUnconsumed, consumed);
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        // super first clears the parent's own nested-scroll state.
        super.onStopNestedScroll(target);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) view.getLayoutParams();
            if (!lp.isBlocked(1) && lp.behavior != null) {
                lp.behavior.onStopNestedScroll(view, target, 0);
            }
            // Every child is marked blocked after the stop. No child gets nested calls until the
            // next onStartNestedScroll sets the flags again.
            lp.nestedScrollBlocked = true;
        }
    }

    /** Keeps what the behaviors save for their children, by child id. */
    @Override
    protected Parcelable onSaveInstanceState() {
        CoordinatorSavedState ss = new CoordinatorSavedState(super.onSaveInstanceState());
        SparseArray<Parcelable> states = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CoordinatorBehavior behavior = ((CoordinatorLayoutParams) child.getLayoutParams()).behavior;
            // A child without an id could not be matched on restore, so its behavior is not asked
            // for state.
            Parcelable state = child.getId() == View.NO_ID || behavior == null ? null : behavior.onSaveInstanceState(child);
            if (state != null) {
                states.append(child.getId(), state);
            }
        }
        ss.childStates = states;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable is handed whole to the View.
        if (!(state instanceof CoordinatorSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        CoordinatorSavedState ss = (CoordinatorSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CoordinatorBehavior behavior = ((CoordinatorLayoutParams) child.getLayoutParams()).behavior;
            // get returns null for ids with no saved entry, so those children are skipped. A
            // child's id must match the one it had when the state was saved.
            Parcelable saved = (Parcelable) ss.childStates.get(child.getId());
            if (behavior != null && saved != null) {
                behavior.onRestoreInstanceState(child, saved);
            }
        }
    }
}
