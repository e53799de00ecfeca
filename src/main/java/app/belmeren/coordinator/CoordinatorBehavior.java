package app.belmeren.coordinator;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Interaction behavior plugin for child views of {@link CoordinatorLayout}.
 *
 * <p>A Behavior implements one or more interactions that a user can take on a child view.
 * These interactions may include drags, swipes, flings, or any other gestures.</p>
 */
public abstract class CoordinatorBehavior {
  /**
   * Default constructor for instantiating Behaviors.
   */
  @SuppressWarnings("unused")
  public CoordinatorBehavior() {
  }

  /**
   * Respond to CoordinatorLayout touch events before they are dispatched to child views.
   *
   * @param parent The CoordinatorLayout parent view
   * @param child The child view of the CoordinatorLayout this Behavior is associated with.
   * @param ev The MotionEvent describing the touch event being processed.
   * @return true if this Behavior would like to intercept the event stream; false by default.
   */
  @SuppressWarnings("unused")
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
    // Returning false leaves the event to normal dispatch. An override returns true to claim the
    // rest of the event stream for this child.
    return false;
  }

  /**
   * Respond to touch events for the given child view.
   *
   * @param child The child view this Behavior is associated with.
   * @param ev The MotionEvent describing the touch event being processed.
   * @return true if this Behavior consumed the touch event; false by default.
   */
  @SuppressWarnings("unused")
  public boolean onTouchEvent(View child, MotionEvent ev) {
    // False reports the event as not consumed. An override that handles the gesture itself must
    // return true.
    return false;
  }

  /**
   * Determine whether interaction with views behind the given child should
   * be blocked.
   *
   * <p>The default implementation of this method simply returns false.</p>
   *
   * @param child The child view to query
   * @return true if interaction should be blocked
   */
  @SuppressWarnings("unused")
  public boolean blocksInteraction(View child) {
    // The default never blocks, so views behind the child are not held back by this behavior.
    return false;
  }

  /**
   * Called when a Behavior has been attached to the layout params of a child view.
   *
   * @param params The layout params the Behavior was attached to
   */
  @SuppressWarnings("unused")
  public void onAttachedToLayout(CoordinatorLayoutParams params) {
  }

  /**
   * Called when a Behavior has been detached. Does nothing by default.
   */
  @SuppressWarnings("unused")
  public void onDetachedFromLayout() {
  }

  /**
   * Called for a child view. Does nothing by default.
   *
   * @param child The child view
   */
  @SuppressWarnings("unused")
  public void onViewRemoved(View child) {
  }

  /**
   * Respond to a change in a child's dependent view.
   *
   * @param parent The parent CoordinatorLayout
   * @param child The child view of the CoordinatorLayout to respond to a dependency change
   * @param dependency The dependency view that triggered this callback
   * @return true if the Behavior changed the child view's size or position, false otherwise
   */
  @SuppressWarnings("unused")
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    // False states that the child's size and position were left as they were. Return true only
    // when an override actually moved or resized the child.
    return false;
  }

  /**
   * Respond to CoordinatorLayout measurement of a child.
   *
   * @param parent The parent CoordinatorLayout
   * @param child The child that is about to be measured
   * @param parentWidthMeasureSpec The measureSpec representing the width observed by the parent
   * @param widthUsed The amount of consumed width
   * @param parentHeightMeasureSpec The measureSpec representing the height observed by the parent
   * @return true if this Behavior measured the child, false otherwise
   */
  @SuppressWarnings({"unused", "SameReturnValue"})
  public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
    // False leaves measuring to the parent. An override that measures the child itself must return
    // true.
    return false;
  }

  /**
   * Respond to CoordinatorLayout layout of a child.
   *
   * @param parent The parent CoordinatorLayout
   * @param child The child view being laid out
   * @param layoutDirection The direction that child view is being laid out in
   * @return true if this behavior provided this child's layout, false otherwise.
   */
  @SuppressWarnings({"unused", "SameReturnValue"})
  public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    // False leaves laying out the child to the parent. An override that positions the child itself
    // must return true.
    return false;
  }

  /**
   * Called for a child before its dependent views change. Does nothing by default.
   *
   * @param coordinatorLayout the parent CoordinatorLayout
   * @param child the affected child
   */
  @SuppressWarnings("unused")
  public void onDependentViewsWillChange(CoordinatorLayout coordinatorLayout, View child) {
  }

  /**
   * Whether nested scrolling should be blocked for the given child.
   *
   * @param child The child of the CoordinatorLayout
   * @return false by default
   */
  @SuppressWarnings("unused")
  public boolean blocksNestedScroll(View child) {
    // The default does not block nested scrolling for any child.
    return false;
  }

  /**
   * Called when a nested scroll is about to start.
   *
   * @param child the scrolling child
   * @param axes the axes of scroll
   * @param type the source of the scrolling event
   * @return whether the behavior wants to participate in nested scroll handling; false by default
   */
  @SuppressWarnings("unused")
  public boolean onStartNestedScroll(View child, int axes, int type) {
    // Declining here keeps this behavior out of the whole nested scroll that is starting.
    return false;
  }

  /**
   * Called when a nested scroll stops. Does nothing by default.
   *
   * @param child the child the scroll originates from
   * @param target the view that was scrolling
   * @param type the source of the scroll event
   */
  @SuppressWarnings("unused")
  public void onStopNestedScroll(View child, View target, int type) {
  }

  /**
   * Called before a nested scroll is dispatched to its target. Does nothing by default.
   *
   * @param coordinatorLayout the parent CoordinatorLayout
   * @param child the child the scroll originates from
   * @param target the view that will be scrolling
   * @param dx horizontal delta
   * @param dy vertical delta
   * @param consumed array receiving the consumed amounts
   * @param type the type of input which caused this scroll event
   */
  @SuppressWarnings("unused")
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
  }

  /**
   * Called when a nested scroll happened. By default the given amounts are added to
   * {@code consumed}.
   *
   * @param coordinatorLayout the parent CoordinatorLayout
   * @param child the child the scroll originates from
   * @param depth unused by the default implementation
   * @param x horizontal amount added to {@code consumed[0]}
   * @param y vertical amount added to {@code consumed[1]}
   * @param consumed array receiving the consumed amounts
   */
  @SuppressWarnings("unused")
  public void onNestedScrollConsumed(CoordinatorLayout coordinatorLayout, View child, int depth, int x, int y, int[] consumed) {
    // The default reports the full deltas as consumed. It adds to, not overwrites, what earlier
    // steps recorded: consumed {3, 0} with x 5, y 7 becomes {8, 7}. consumed must hold at least
    // two elements.
    consumed[0] += x;
    consumed[1] += y;
  }

  /**
   * Restore state previously produced by {@link #onSaveInstanceState(View)}.
   * Does nothing by default.
   *
   * @param child The child view
   * @param state The saved state
   */
  @SuppressWarnings("unused")
  public void onRestoreInstanceState(View child, Parcelable state) {
  }

  /**
   * Save the state of the given child.
   *
   * <p>The default implementation returns {@link View.BaseSavedState#EMPTY_STATE}.</p>
   *
   * @param child The View for which state should be provided
   * @return A Parcelable containing the state
   */
  @SuppressWarnings("unused")
  public Parcelable onSaveInstanceState(View child) {
    // This returns the shared empty marker rather than null, so there is always a value to save;
    // the default restore ignores it.
    return View.BaseSavedState.EMPTY_STATE;
  }
}
