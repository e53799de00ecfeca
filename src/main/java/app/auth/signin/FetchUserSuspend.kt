/*
 * Fetches the signed-in user's record from a remote auth endpoint with a bearer token and reports
 * the outcome on the sign-in screen. A successful reply with a body is parsed and sign-in
 * completion runs on the main thread. An error status, an empty body or any thrown exception hides
 * the activity's progress bar and shows a short toast instead.
 */
package app.auth.signin

import android.widget.Toast
import app.belmeren.ui.auth.GoogleSignInActivity
import json.JsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FetchUserSuspend(token: String, activity: GoogleSignInActivity) {
    try {
        val request = okhttp3.Request.Builder()
            .url("https://auth-project.example/auth/v1/user")
            .addHeader("Authorization", "Bearer $token")
            .apply { if ("".isNotBlank()) addHeader("apikey", "") }
            .build()

        // execute() blocks the calling thread until the reply arrives, so every UI change below is
        // switched to the main dispatcher.
        val response = activity.client.newCall(request).execute()

        // use closes the response and its body when either branch ends.
        response.use {
            val isSuccess = response.isSuccessful
            val bodyString = response.body?.string()

            if (isSuccess && !bodyString.isNullOrEmpty()) {
                val json = JsonBuilder(bodyString)
                val email = json.optString("email", "")
                val userId = json.optString("id", "")

                withContext(Dispatchers.Main) {
                    GoogleSignInCompletion(activity, null).invoke(this, null)
                }
            } else {
                response.code
                response.message
                withContext(Dispatchers.Main) {
                    activity.progressBar.visibility = android.view.View.GONE
                    Toast.makeText(
                        activity,
                        "دریافت اطلاعات کاربر ناموفق بود",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.progressBar.visibility = android.view.View.GONE
            Toast.makeText(
                activity,
                "خطا در ارتباط با سرور",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
