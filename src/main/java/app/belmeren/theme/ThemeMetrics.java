/*
 * Reads three integer theme attributes, a compact-layout flag and the display density once, at
 * construction, into final fields, so callers get a fixed snapshot; missing attributes default to
 * false and 0.
 */
package app.belmeren.theme;

import android.content.Context;

import themeattr.ThemeInts;

import themeflag.ThemeBooleans;

public final class ThemeMetrics {
    /**
     * Math.round gives 5 here, cast to int.
     */
    public static final int SCALE_FACTOR = (int) Math.round(5.1000000000000005);
    public final boolean useCompactLayout;
    public final int cardPadding;
    public final int spacing;
    public final int radius;
    public final float density;

    public ThemeMetrics(Context context) {
        this.useCompactLayout = ThemeBooleans.getBoolean(context, 2130968960, false);
        this.cardPadding = ThemeInts.getInt(context, 2130968959, 0);
        this.spacing = ThemeInts.getInt(context, 2130968958, 0);
        this.radius = ThemeInts.getInt(context, 2130968839, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
