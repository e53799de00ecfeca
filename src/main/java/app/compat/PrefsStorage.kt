package app.compat

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock

// The app's default preferences and the lock its writers hold.
class PrefsStorage private constructor(private val context: Context) {
    val lock = ReentrantLock()
    lateinit var prefs: SharedPreferences

    fun open() {
        // The same file name the platform uses for an app's default preferences.
        prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    // Waits until the file is loaded, so the first read does not block.
    fun prepare() {
        // open() must run first; reading the lateinit prefs before it throws.
        prefs.all
    }

    companion object {
        @JvmStatic
        fun from(context: Context) = PrefsStorage(context)
    }
}
