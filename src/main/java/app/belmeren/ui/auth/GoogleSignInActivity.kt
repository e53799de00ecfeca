package app.belmeren.ui.auth

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import app.auth.signin.FetchUserSuspend
import app.belmeren.R
import app.belmeren.ui.base.BaseActivity
import app.ui.click.ClickHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Google sign-in: the sign-in stand-in hands over its access token in the "access_token" extra, and
 * FetchUserSuspend fetches the user with it off the main thread.
 */
class GoogleSignInActivity : BaseActivity() {
    /**
     * Each activity creates its own client; no client is shared with other screens.
     */
    @JvmField val client = OkHttpClient()
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_sign_in)
        progressBar = findViewById(R.id.progressBar)
        findViewById<View>(R.id.btnGoogleSignIn).setOnClickListener(ClickHandler(8, this))

        val token = intent.getStringExtra("access_token")
        // Without a token, only the button is wired up and nothing is fetched yet.
        if (!token.isNullOrEmpty()) {
            progressBar.visibility = View.VISIBLE
            // lifecycleScope cancels the fetch when the activity is destroyed. It runs on IO, so
            // view updates must return to the main thread.
            lifecycleScope.launch(Dispatchers.IO) { FetchUserSuspend(token, this@GoogleSignInActivity) }
        }
    }
}
