package compat

import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.PopupWindow
import androidx.appcompat.view.ActionMode
import androidx.core.view.ViewPropertyAnimatorCompat

/**
 * Window state that OtpRequestCallback's action-mode role works on: the sub-decor, the action mode with its view,
 * popup and running fade, and the host callback.
 */
class CompatDelegate(@JvmField val window: Window, @JvmField val subDecor: View, @JvmField val appCallback: Any?) {
    @JvmField var actionMode: ActionMode? = null
    @JvmField var actionModeView: View? = null
    @JvmField var actionModePopup: PopupWindow? = null
    @JvmField var fadeAnimation: ViewPropertyAnimatorCompat? = null

    // Posted on the decor view to show the action mode's popup across the top of the window.
    @JvmField val showActionModePopup = Runnable {
        // showAtLocation needs the anchor's window token, which is why this runs posted rather
        // than at once.
        actionModePopup?.showAtLocation(actionModeView, Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 0)
    }

    fun refreshAfterActionMode() {
        // Asks for a fresh layout pass of the sub-decor once the action mode is done.
        subDecor.requestLayout()
    }
}
