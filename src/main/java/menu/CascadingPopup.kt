package menu

import android.os.Handler
import android.os.Looper
import android.view.Menu

// A popup of cascading menus: the menus showing, outermost first, and the handler of delayed submenu opens.
class CascadingPopup {
    /**
     * Bound to the main looper, so delayed submenu opens run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    val showingMenus = ArrayList<MenuInfo>()
}

class MenuInfo(val menu: Menu)
