package app.ui.click

import android.view.View
import android.widget.EditText

/** A field with a clear icon (ClickHandler kind 0): the icon empties the field, then hides itself. */
class ClearableEditText(@JvmField var inputField: EditText?, private val clearIcon: View?) {
    fun onCleared() {
        // Only hides the icon; the field's text is not touched here.
        clearIcon?.visibility = View.GONE
    }
}
