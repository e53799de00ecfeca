/*
 * Drives ClickHandler through a real click for each kind the test uses: kind 0 clears a
 * ClearableEditText and hides its clear icon, kind 1 runs a ClearableLabel's action, and kind 2
 * toggles a PasswordEditText between hidden and shown text.
 */
package app.ui.click

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClickHandlerWidgetsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Sets a ClickHandler of the given kind on the view, clicks it once and returns the view,
     * which is a fresh one by default.
     */
    private fun click(kind: Int, target: Any, view: View = View(context)) =
        view.apply { setOnClickListener(ClickHandler(kind, target)); performClick() }

    @Test
    fun clearLabelActionAndPasswordToggleKeepingTheCursor() {
        val field = EditText(context).apply { setText("typed") }
        val clear = View(context)
        click(0, ClearableEditText(field, clear), clear)
        assertEquals("" to View.GONE, field.text.toString() to clear.visibility)
        // Without a field nothing is cleared and the icon stays.
        assertEquals(View.VISIBLE, click(0, ClearableEditText(null, null)).visibility)

        var runs = 0
        click(1, ClearableLabel { runs++ })
        assertEquals(1, runs)

        // The cursor is placed at 3 first so the assertions can show that each toggle keeps it,
        // while the eye view's activated state follows whether the text is shown.
        val password = EditText(context).apply {
            setText("secret")
            transformationMethod = PasswordTransformationMethod.getInstance()
            setSelection(3)
        }
        val eye = View(context)
        click(2, PasswordEditText(password, eye), eye)
        assertNull(password.transformationMethod)
        assertTrue(password.selectionEnd == 3 && eye.isActivated)
        eye.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        assertTrue(password.selectionEnd == 3 && !eye.isActivated)
    }
}
