package menu

import android.view.Menu
import android.view.MenuItem

/**
 * Runs when the pointer has rested on item: closes the menu open one level deeper (child), then opens
 * item's submenu when item is enabled and has one.
 */
class DelayedOpenRunnable(val owner: Any, val child: MenuInfo?, val item: MenuItem, val menu: Menu) : Runnable {
    override fun run() {
        child?.menu?.close()
        // Other items only close the deeper menu.
        if (item.isEnabled && item.hasSubMenu()) {
            // FLAG_PERFORM_NO_CLOSE keeps this menu open while its submenu opens.
            menu.performIdentifierAction(item.itemId, Menu.FLAG_PERFORM_NO_CLOSE)
        }
    }
}
