package compat

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

/**
 * Kind 2: the action-mode view has faded out (target is the OtpRequestCallback whose payload is the CompatDelegate):
 * the view is hidden, its popup dismissed, the fade forgotten and insets requested again.
 */
class FadeOutListener(@JvmField val kind: Int, @JvmField val target: Any?) : ViewPropertyAnimatorListenerAdapter() {
    override fun onAnimationEnd(view: View) {
        when (kind) {
            // Any other kind does nothing.
            2 -> {
                val host = (target as OtpRequestCallback).payload as CompatDelegate
                host.actionModeView?.visibility = View.GONE
                host.actionModePopup?.dismiss()
                // The listener is removed before the fade is dropped, so this end callback cannot
                // fire again for that animation.
                host.fadeAnimation?.setListener(null)
                host.fadeAnimation = null
                // Insets are dispatched again to the sub-decor now that the view is gone.
                ViewCompat.requestApplyInsets(host.subDecor)
            }
        }
    }
}
