package themeflag;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeBooleans {
    /** The boolean the theme gives attr, or defaultValue when the theme does not resolve it to a boolean. */
    public static boolean getBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        // Any other type, even an integer such as 1, gives defaultValue.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
