package app.ui.click

import android.view.View
import android.widget.EditText

/** A password field with a visibility toggle (ClickHandler kind 2); the toggle shows whether the text is visible. */
class PasswordEditText(@JvmField var textView: EditText?, private val toggle: View?) {
    fun onToggled() {
        // Activated when no transformation method hides the text, that is, while it is shown.
        toggle?.isActivated = textView?.transformationMethod == null
    }
}
