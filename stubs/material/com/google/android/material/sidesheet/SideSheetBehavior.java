/*
 * Stand-in for the material library's SideSheetBehavior (the versions that have it are not served or do
 * not build with Debian's aapt). It keeps only what the app reads: the sizes of the last layout of its
 * sheet, from which app.compat.ViewWrapper.getSheetWidth works out the sheet's width.
 */
package com.google.android.material.sidesheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.belmeren.coordinator.CoordinatorBehavior;
import app.belmeren.coordinator.CoordinatorLayout;
import app.belmeren.coordinator.CoordinatorLayoutParams;

public class SideSheetBehavior extends CoordinatorBehavior {
    /** Width of the parent, left edge of the sheet and the sheet's end margin, as of the last layout. */
    public int parentWidth;
    public int sheetLeft;
    public int innerMargin;

    /**
     * Ignores both arguments, unlike the material class, which reads sheet attributes from attrs.
     */
    public SideSheetBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        parentWidth = parent.getWidth();
        sheetLeft = child.getLeft();
        innerMargin = ((CoordinatorLayoutParams) child.getLayoutParams()).getMarginEnd();
        return true;
    }
}
