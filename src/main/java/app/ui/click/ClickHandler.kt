/*
 * Routes clicks from many screens through one View.OnClickListener whose branch is picked by kind.
 * Each branch casts target to a fixed screen or widget type, so a kind paired with another target
 * type throws ClassCastException when clicked. The network branches check input, set a busy flag
 * and disable their button, then enqueue an asynchronous call whose result goes to an
 * OtpRequestCallback built with the target, a contact value and a distinct number. Once the call
 * is enqueued this handler leaves the flag and button as they are, so resetting them is left to
 * that callback path. Other branches clear or toggle fields, open screens, show a dialog or close
 * an activity.
 */
package app.ui.click

import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.Toast
import app.belmeren.account.DismissDialogListener
import app.belmeren.R
import app.belmeren.network.CompleteProfileActivity
import app.belmeren.network.RequestCodeRequest
import app.belmeren.network.RetrofitClient
import app.belmeren.network.VerifyCodeRequest
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity
import app.belmeren.ui.auth.EmailRegisterActivity
import app.belmeren.ui.auth.ForgotPasswordRequestActivity
import app.belmeren.ui.auth.GoogleSignInActivity
import app.belmeren.ui.auth.PhoneLoginActivity
import app.belmeren.ui.auth.ResetPasswordActivity
import app.belmeren.ui.auth.VerifyCodeActivity
import app.belmeren.ui.cart.CartActivity
import app.belmeren.ui.courses.CourseTypeActivity
import app.belmeren.ui.courses.CoursesFragment
import app.belmeren.ui.courses.TheoryAndQuizActivity
import app.belmeren.ui.shop.ShopActivity
import app.belmeren.utils.Prefs
import androidx.appcompat.app.AlertDialog
import listener.ConfirmDialogListener
import compat.OtpRequestCallback
import json.JsonBuilder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

class ClickHandler(
    /**
     * Click dispatch code.
     */
    val kind: Int,

    /**
     * Click target.
     */
    val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val et = target as ClearableEditText
                // With no inputField the click does nothing and onCleared is not called.
                if (et.inputField != null) {
                    et.inputField!!.text?.clear()
                    et.onCleared()
                }
            }
            1 -> {
                (target as ClearableLabel).onAction()
            }
            2 -> {
                val instance = target as PasswordEditText
                if (instance.textView != null) {
                    // store cursor position
                    val selectionEnd = instance.textView!!.getSelectionEnd()
                    // A masked field becomes plain text, and any other state becomes masked.
                    if (instance.textView != null &&
                        instance.textView!!.transformationMethod is PasswordTransformationMethod
                    ) {
                        instance.textView!!.transformationMethod = null
                    } else {
                        instance.textView!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        instance.textView!!.setSelection(selectionEnd)
                    }
                    instance.onToggled()
                }
            }
            3 -> {
                val instance = target as ShopActivity
                instance.startActivity(Intent(instance, CartActivity::class.java))
            }

            4 -> {
                (target as CompleteProfileActivity).onSaveButtonClicked(v)
            }

            5 -> {
                // confirmation dialog with a positive and a negative button
                val activity = target as PersonalDetailsActivity
                // Builds a two-button dialog from resource ids. The positive button hands the
                // activity and code 2 to ConfirmDialogListener, and the negative button only
                // dismisses.
                val builder = AlertDialog.Builder(activity)
                val title = activity.getString(2131755138)
                builder.setTitle(title)
                builder.setMessage(activity.getString(2131755139))
                val positiveListener = ConfirmDialogListener(activity, 2)
                builder.setPositiveButton(builder.context.getText(2131755450), positiveListener)
                val negativeListener = DismissDialogListener()
                builder.setNegativeButton(builder.context.getText(2131755321), negativeListener)
                builder.create().show()
            }
            6 -> {
                val requestInProgress = (target as EmailRegisterActivity).requestInProgress
                // Guards against double submission: while the flag is set, further clicks return
                // at once.
                if (requestInProgress.get()) return
                requestInProgress.set(true)
                target.registerButton.isEnabled = false

                val email = target.emailInput.text?.toString()?.trim().orEmpty()
                val password = target.passwordInput.text?.toString()?.trim().orEmpty()

                // This kind sets the flag and disables the button before validating, so every
                // failed check must undo both, or the button would stay disabled.
                if (email.isEmpty()) {
                    Toast.makeText(target, target.getString(R.string.email_required), Toast.LENGTH_SHORT).show()
                    requestInProgress.set(false)
                    target.registerButton.isEnabled = true
                    return
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(target, target.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
                    requestInProgress.set(false)
                    target.registerButton.isEnabled = true
                    return
                }

                // The trimmed value is measured, e.g. "  abc12  " becomes "abc12", length 5, and
                // is rejected.
                if (password.isEmpty() || password.length < 6) {
                    Toast.makeText(target, target.getString(R.string.password_too_short), Toast.LENGTH_SHORT).show()
                    requestInProgress.set(false)
                    target.registerButton.isEnabled = true
                    return
                }

                try {
                    val json = JsonBuilder()
                    json.put(email, "email")
                    json.put(password, "password")

                    val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

                    val url = "${target.baseUrl}/auth/register"
                    val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .header("Accept", "application/json")
                        .build()

                    // The call runs asynchronously; the callback receives the email and number 9.
                    target.httpClient.newCall(request).enqueue(OtpRequestCallback(target, email, 9))
                } catch (e: Exception) {
                    requestInProgress.set(false)
                    target.registerButton.isEnabled = true
                    Toast.makeText(target, target.getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                }
            }
            7 -> {
                val requestInProgress = (target as ForgotPasswordRequestActivity).requestInProgress
                if (requestInProgress.get()) return
                // Unlike kind 6, this validates before setting the flag, so early returns have
                // nothing to undo.
                val email = target.emailInput.text?.toString()?.trim().orEmpty()
                if (email.isEmpty()) {
                    Toast.makeText(target, target.getString(R.string.email_required), Toast.LENGTH_SHORT).show()
                    return
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(target, target.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
                    return
                }

                requestInProgress.set(true)
                target.sendButton.isEnabled = false

                try {
                    val json = JsonBuilder()
                    json.put(email, "email")

                    val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

                    val url = "${target.baseUrl}/send-otp"
                    val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .header("Accept", "application/json")
                        .build()

                    // Results go to the callback with the email and number 10.
                    target.httpClient.newCall(request).enqueue(OtpRequestCallback(target, email, 10))
                } catch (e: Exception) {
                    requestInProgress.set(false)
                    target.sendButton.isEnabled = true
                    Toast.makeText(target, target.getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                }
            }

            8 -> {
                Toast.makeText(target as GoogleSignInActivity, "This feature is under construction", Toast.LENGTH_SHORT).show()
            }
            9 -> {
                val rawPhone = (target as PhoneLoginActivity).phoneInput.getText().toString().trim()
                // The trimmed input must be exactly 10 characters; anything else shows the phone
                // error.
                if (!rawPhone.isEmpty() && rawPhone.length == 10) {
                    val lastRequest = Prefs.getLastPhoneRequestTime(target)
                    val timePassed = System.currentTimeMillis() - lastRequest
                    // a new code may be requested only every two minutes
                    if (timePassed < 2 * 60 * 1000) {
                        val remainingMs = (2 * 60 * 1000) - timePassed
                        val remainingSec = remainingMs / 1000
                        target.phoneInput.setError(target.getString(R.string.try_again_after_seconds, remainingSec))
                        target.phoneInput.requestFocus()
                        // The countdown is started with the remaining milliseconds, not the full
                        // interval.
                        target.startResendCountdown(remainingMs)
                    } else {
                        // The prefix is added to the 10 entered characters, and the result is both
                        // sent in the request and passed to the callback with number 11.
                        val fullPhone = "+98" + rawPhone
                        val api = RetrofitClient.getApiService(target.baseUrl)
                        val request = RequestCodeRequest(fullPhone)
                        // Only the button is disabled here; no busy flag is used on this path.
                        target.sendCodeButton.isEnabled = false
                        api.requestCode(request).enqueue(OtpRequestCallback(target, fullPhone, 11))
                    }
                } else {
                    target.phoneInput.setError(target.getString(R.string.phone_error))
                    target.phoneInput.requestFocus()
                }
            }
            10 -> {
                val requestInProgress = (target as ResetPasswordActivity).requestInProgress
                if (requestInProgress.get()) return
                val newPass = target.newPasswordInput.text?.toString().orEmpty()
                val confirmPass = target.confirmPasswordInput.text?.toString().orEmpty()

                // Checks run in order: both fields filled, then equal, then at least 6 characters.
                // Unlike kind 6, the passwords are not trimmed.
                if (newPass.isEmpty() || confirmPass.isEmpty()) {
                    Toast.makeText(target, target.getString(R.string.fields_required), Toast.LENGTH_SHORT).show()
                    return
                }

                if (newPass != confirmPass) {
                    Toast.makeText(target, target.getString(R.string.password_confirm_mismatch), Toast.LENGTH_SHORT).show()
                    return
                }

                if (newPass.length < 6) {
                    Toast.makeText(target, target.getString(R.string.password_too_short), Toast.LENGTH_SHORT).show()
                    return
                }

                requestInProgress.set(true)
                target.resetButton.isEnabled = false

                // The email comes from the activity's email field, not from an input field on
                // screen.
                val email = target.email
                try {
                    val json = JsonBuilder()
                    json.put(email, "email")
                    json.put(newPass, "password")

                    val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

                    val url = "${target.baseUrl}/auth/reset-password"
                    val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .header("Accept", "application/json")
                        .build()

                    // Results go to the callback with that email and number 12.
                    target.httpClient.newCall(request).enqueue(OtpRequestCallback(target, email, 12))
                } catch (e: Exception) {
                    requestInProgress.set(false)
                    target.resetButton.isEnabled = true
                    Toast.makeText(target, target.getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                }
            }
            11 -> {
                val code = (target as VerifyCodeActivity).codeInput.getText().toString().trim()
                if (code.isEmpty()) {
                    target.codeInput.setError(target.getString(R.string.code_error))
                    target.codeInput.requestFocus()
                } else {
                    val api = RetrofitClient.getApiService(target.baseUrl)
                    val normalizedPhone = VerifyCodeActivity.normalizeContact(target.phone)
                    // Sends the normalized contact unless it is null or empty, in which case the
                    // raw phone is sent; the callback receives the normalized value even when it
                    // is null.
                    val request = VerifyCodeRequest(
                        normalizedPhone?.takeIf { it.isNotEmpty() } ?: target.phone,
                        code
                    )
                    target.verifyButton.isEnabled = false
                    // Results go to the callback with number 13.
                    api.verifyCode(request).enqueue(OtpRequestCallback(target, normalizedPhone, 13))
                }
            }
            12 -> {
                val lang = Prefs.getLang((target as CoursesFragment).requireContext())
                // Only the stored language "fa" picks the fa course id; null or any other value
                // picks the en id.
                val courseId = if (lang != null && lang == "fa") "python_basic_fa" else "python_basic_en"
                val intent = Intent(target.requireContext(), CourseTypeActivity::class.java)
                // The chosen id travels to CourseTypeActivity as the "course_id" extra.
                intent.putExtra("course_id", courseId)
                target.startActivity(intent)
            }
            else -> (target as TheoryAndQuizActivity).finish()
        }
    }
}
