/*
 * Reports whether a view is laid out right to left.
 */
package materialutil

import android.view.View

object LayoutDirectionUtil {
    @JvmStatic fun isLayoutRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
