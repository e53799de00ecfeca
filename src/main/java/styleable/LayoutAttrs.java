package styleable;

import app.belmeren.R;

/** Attributes of the layout's styleables, in the order their readers index them. */
public final class LayoutAttrs {
    /** Child attributes of app.belmeren.coordinator.CoordinatorLayout (res/values/attrs.xml). */
    public static final int[] childLayout = R.styleable.CoordinatorLayout_Layout;
}
