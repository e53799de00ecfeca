package com.google.android.material.bottomsheet;

import android.view.View;

/**
 * Stand-in for material's BottomSheetBehavior, whose versions are not served or do not build here. It holds only
 * what compat.OtpRequestCallback's insets role reads and writes, under the field names that code uses.
 */
public class BottomSheetBehavior<V extends View> {
    /** Top system-bar inset. */
    public int w;
    /** Bottom system inset, taken into the sheet's padding when o is set. */
    public int v;
    /** Bottom inset of the system gesture area. */
    public int m;
    /** o, p, q: pad the sheet by the bottom, left and right insets; s, t, u: set its left, right and top margins. */
    public boolean o, p, q, s, t, u;
    /** The peek height asked for, and the one I() works out from it and the insets. */
    public int peekHeight, effectivePeekHeight;

    /** A padded sheet peeks its bottom inset further; otherwise it peeks at least above the gesture area. */
    public void I() {
        effectivePeekHeight = o ? peekHeight + v : Math.max(peekHeight, m);
    }
}
