package snackbar

import android.os.Handler
import android.os.Message

// Callback of the handler that times out shown messages of owner; leaves every message to the handler.
class TimeoutCallback(val owner: Any) : Handler.Callback {
    /**
     * Returning false lets the Handler's own handleMessage process every message.
     */
    override fun handleMessage(msg: Message): Boolean = false
}
