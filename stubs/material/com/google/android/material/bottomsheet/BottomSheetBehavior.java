package com.google.android.material.bottomsheet;

import android.view.View;

/**
 * Stand-in for material's BottomSheetBehavior, whose versions are not served or do not build here. It holds only
 * what compat.OtpRequestCallback's insets role reads and writes.
 */
public class BottomSheetBehavior<V extends View> {
    /** Top system-bar inset. */
    public int insetTop;
    /** Bottom system inset, taken into the sheet's padding when paddingBottomSystemWindowInsets is set. */
    public int insetBottom;
    /** Bottom inset of the system gesture area. */
    public int gestureInsetBottom;
    /** Whether the sheet is padded by the bottom, left and right insets. */
    public boolean paddingBottomSystemWindowInsets, paddingLeftSystemWindowInsets, paddingRightSystemWindowInsets;
    /** Whether the sheet's left, right and top margins are set from the insets. */
    public boolean marginLeftSystemWindowInsets, marginRightSystemWindowInsets, marginTopSystemWindowInsets;
    /** The peek height asked for, and the one updatePeekHeight() works out from it and the insets. */
    public int peekHeight, effectivePeekHeight;

    /** A padded sheet peeks its bottom inset further; otherwise it peeks at least above the gesture area. */
    public void updatePeekHeight() {
        effectivePeekHeight = paddingBottomSystemWindowInsets ? peekHeight + insetBottom : Math.max(peekHeight, gestureInsetBottom);
    }
}
