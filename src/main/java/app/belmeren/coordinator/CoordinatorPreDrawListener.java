package app.belmeren.coordinator;

import android.view.ViewTreeObserver;

/**
 * Lets the {@link CoordinatorLayout} process child view changes before each draw.
 */
public final class CoordinatorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CoordinatorLayout layout;

    public CoordinatorPreDrawListener(CoordinatorLayout coordinatorLayout) {
        this.layout = coordinatorLayout;
    }

    @Override
    public final boolean onPreDraw() {
        // Every pre-draw pass reprocesses children with type 0. Returning true never cancels the
        // draw.
        this.layout.onChildViewsChanged(0);
        return true;
    }
}
