package app.ui.click

/** A label with an action (ClickHandler kind 1): a tap runs it. */
class ClearableLabel(private val action: Runnable) {
    /**
     * Runs the action on the caller's thread; its exceptions pass through.
     */
    fun onAction() = action.run()
}
