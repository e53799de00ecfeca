/*
 * Click handler that adds a course to the cart as one item with quantity 1 and price 0, named
 * after the course and its kind. A toast confirms the addition afterwards.
 */
package listeners

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.belmeren.R
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.repository.CartRepository
import app.belmeren.ui.courses.CourseTypeActivity
import kotlinx.coroutines.launch

// kind 0: the course in sessions, 1: self-paced; either is put into the cart under its kind's name
class AddToCartClickListener(val kind: Int, val activity: CourseTypeActivity, val courseName: String?) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Kind 0 picks the sessions label and any other kind picks the self-paced one. For
        // example, kind 1 with the course "Yoga" gives the name "Yoga (" plus the self-paced label
        // plus ")".
        val type = activity.getString(if (kind == 0) R.string.course_sessions else R.string.course_self_paced)
        val item = CartEntity(productId = 0, name = "$courseName ($type)", price = 0.0, quantity = 1)
        // The insert runs in the activity's lifecycle scope, so it is cancelled if the activity is
        // destroyed first. The toast shows only after addToCart returns.
        activity.lifecycleScope.launch {
            CartRepository(activity.application).addToCart(item)
            Toast.makeText(activity, R.string.added_to_cart, Toast.LENGTH_SHORT).show()
        }
    }
}
