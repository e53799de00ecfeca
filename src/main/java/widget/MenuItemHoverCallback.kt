package widget

import android.view.Menu
import android.view.MenuItem

// Hover over an item of a cascading menu: opening its submenu is scheduled on enter and cancelled on exit.
interface MenuItemHoverCallback {
    fun scheduleDelayedOpen(menu: Menu, item: MenuItem)
    /**
     * Undoes scheduleDelayedOpen for the same menu and item.
     */
    fun cancelScheduled(menu: Menu, item: MenuItem)
}
