package themeattr;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeInts {
    /**
     * The integer the theme gives attr (a dimension in whole pixels), or defaultValue when the theme
     * does not resolve it.
     */
    public static int getInt(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed to the final value.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            // complexToDimensionPixelSize rounds the dimension to whole pixels.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // Colors and booleans also fall in the int type range, so their raw data is returned.
        return value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT ? value.data : defaultValue;
    }
}
