/*
 * Wraps one untyped value whose meaning depends on the constructor or factory that filled it, and
 * each method casts that value to the type it needs and forwards to it. The value can be a
 * content-info builder, a RecyclerView layout manager for bounds queries, a cascading popup for
 * delayed submenu opening, a list used as an integer max-heap, a preferences store behind a
 * process-wide instance, or a side sheet behavior. Calling a method whose expected type does not
 * match the stored value throws ClassCastException. The companion also walks a layout tree,
 * dispatching positioned callbacks depth-first.
 */
package app.compat

import android.content.ClipData
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ContentInfo
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.ContentInfoCompat
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.sidesheet.SideSheetBehavior
import common.Component
import content.ContentBuilder
import font.TypefaceFactory
import functions.BiCallback
import geometry.BoundsState
import geometry.DefaultPolicy
import java.io.Serializable
import java.util.Locale
import java.util.WeakHashMap
import kotlin.jvm.internal.Lambda
import layout.CompatModifierNode
import layout.DelegatingModifierNode
import layout.LayoutTreeNode
import layout.NodeTraversal
import menu.CascadingPopup
import menu.DelayedOpenRunnable
import modifier.ModifierNode
import profile.InstallResultCallback
import recycler.BoundsCallback
import registry.Registration
import snackbar.TimeoutCallback
import snapshot.SnapshotState
import vector.ObjectVector
import widget.MenuItemHoverCallback

class ViewWrapper : ContentBuilder, Component, InstallResultCallback, BoundsCallback,
    MenuItemHoverCallback, Registration {
    /**
     * Set by a constructor, or by getOrCreate for the shared instance; every method reads it
     * through a cast, so one wrapper only serves the methods matching the type it was built with.
     */
    var value: Any? = null

    constructor() {}

    /**
     * The type code picks what value holds; any code not listed yields an empty ArrayList, which
     * is the form addToHeap and takeMax expect, while the Handler and Rects built in the branches
     * are not stored.
     */
    constructor(type: Int) {
        when (type) {
            3 -> {
                value = Any()
                Handler(Looper.getMainLooper(), TimeoutCallback(this))
            }
            9 -> {
                val metrics = BoundsState()
                metrics.policy = DefaultPolicy.INSTANCE
                Rect()
                Rect()
                value = metrics
            }
            13 -> {
                val array = arrayOfNulls<LayoutTreeNode>(16)
                val list = ObjectVector(array)
                value = list
            }
            22 -> {
                // Devices on API 28 and later get factory variant 7, older ones variant 8.
                val delegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    TypefaceFactory(7)
                } else {
                    TypefaceFactory(8)
                }
                value = delegate
            }
            29 -> {
                val map = WeakHashMap<Any, Any>()
                value = map
            }
            else -> {
                val list = ArrayList<Any>()
                value = list
            }
        }
    }

    constructor(data: Any) {
        value = data
    }

    constructor(data: BiCallback) {
        // The callback must be a Lambda subclass or this cast throws; removeListener later casts
        // value back to Lambda to unregister it.
        value = data as Lambda<*>
    }

    /**
     * The builders setters and build below all mutate or read this one ContentInfo.Builder, which
     * exists only from API 31.
     */
    constructor(data: ClipData, what: Int) {
        value = ContentInfo.Builder(data, what)
    }

    constructor(javaLocale: Locale) {
        value = javaLocale
    }

    /**
     * Holds this wrappers monitor and the stores own lock together; the finally block releases the
     * lock even when clearing throws.
     */
    @Synchronized
    fun clearPrefs() {
        val store = value as PrefsStorage
        val lock = store.lock
        lock.lock()
        try {
            store.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Each call builds a fresh ContentInfo from the builders current state, so later setter calls
     * do not change results already returned.
     */
    override fun build(): ContentInfoCompat =
        ContentInfoCompat.toContentInfoCompat((value as ContentInfo.Builder).build())

    override fun b(): Any = this

    /**
     * Only the code reaches the receiver; for codes 6, 7 and 8 the result must be a Throwable or
     * null, otherwise the cast throws.
     */
    override fun setResult(value: Int, result: Serializable?) {
        if (value == 6 || value == 7 || value == 8) {
            result as Throwable?
        }
        (this.value as ProfileInstallReceiver).setResultCode(value)
    }

    /**
     * Cancels every pending open, since a null token removes all messages, then finds the hovered
     * menu among those showing; if it is not showing nothing is scheduled. The next deeper menu
     * goes to the runnable, so with three showing menus a hover in index 1 passes index 2 and a
     * hover in index 2 passes null. The post uses menu as its token, which lets cancelScheduled
     * drop it.
     */
    override fun scheduleDelayedOpen(menu: Menu, item: MenuItem) {
        val ref = value as CascadingPopup
        ref.handler.removeCallbacksAndMessages(null)
        val j = ref.showingMenus.size
        var i = 0
        while (i < j) {
            if (menu === ref.showingMenus[i].menu) {
                break
            }
            i++
        }
        if (i == j) {
            return
        }
        val child = if (i + 1 >= j) null else ref.showingMenus[i + 1]
        val runnable = DelayedOpenRunnable(this, child, item, menu)
        val time = SystemClock.uptimeMillis() + 200
        ref.handler.postAtTime(runnable, menu, time)
    }

    override fun getChildAt(index: Int): View? = (value as RecyclerView.LayoutManager).getChildAt(index)

    override fun setExtras(src: Bundle) {
        (value as ContentInfo.Builder).setExtras(src)
    }

    override fun parentEnd(): Int {
        val t = value as RecyclerView.LayoutManager
        // Usable bottom edge: for a height of 1000 and bottom padding 40 the result is 960.
        return t.height - t.getPaddingBottom()
    }

    /**
     * The top padding is the usable start edge, pairing with parentEnd.
     */
    override fun parentStart(): Int = (value as RecyclerView.LayoutManager).getPaddingTop()

    override fun setLinkUri(linkUri: Uri) {
        (value as ContentInfo.Builder).setLinkUri(linkUri)
    }

    override fun cancelScheduled(menu: Menu, item: MenuItem) {
        val d = value as CascadingPopup
        d.handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Outer bottom including decoration and margin: bottom 500, decoration 8 and margin 12 give
     * 520.
     */
    override fun childEnd(view: View): Int {
        val params = view.getLayoutParams() as RecyclerView.LayoutParams
        val t = value as RecyclerView.LayoutManager
        return view.getBottom() + t.getBottomDecorationHeight(view) + params.bottomMargin
    }

    override fun childStart(view: View): Int {
        val params = view.getLayoutParams() as RecyclerView.LayoutParams
        val t = value as RecyclerView.LayoutManager
        // Outer top: top 100, decoration 8 and margin 12 give 80.
        return view.getTop() - t.getTopDecorationHeight(view) - params.topMargin
    }

    override fun setFlags(flags: Int) {
        (value as ContentInfo.Builder).setFlags(flags)
    }

    /**
     * Adds a new value to the heap.
     */
    fun addToHeap(value: Int) {
        // A max-heap with its root at index 0; a value equal to the current root or last element
        // is dropped, while equal values elsewhere can still be added.
        val d = this.value as MutableList<Int>
        if (!d.isEmpty() && (d[0] == value || d[d.size - 1] == value)) {
            return
        }
        var k = d.size
        d.add(value)
        while (k > 0) {
            // Parent index (k+1)/2-1: adding 8 to [9,5,7] starts at k=3 with parent 1, moves 5
            // down, reaches k=1 with parent 0, stops under 9 and gives [9,8,7,5].
            val parent = (k + 1 ushr 1) - 1
            val p: Int = d[parent]
            if (value <= p) break
            d[k] = p
            k = parent
        }
        d[k] = value
    }

    /**
     * Internal method to clear the listener
     */
    fun removeListener() {
        val other = value as Lambda<*>
        // Removal happens under the snapshot lock so it does not interleave with other access to
        // applyObservers.
        synchronized(SnapshotState.lock) { SnapshotState.applyObservers.remove(other) }
    }

    fun getCallback(): BoundsState = value as BoundsState

    fun getSheetWidth(): Int {
        val t = value as SideSheetBehavior
        // Clamped at zero: parent width 1080, sheet left 800 and inner margin 16 give 264, and a
        // sheet left past the margin gives 0.
        return Math.max(0, t.parentWidth - t.sheetLeft - t.innerMargin)
    }

    /**
     * Enters and leaves value's monitor, so the caller waits until any thread holding it lets go;
     * a null value throws.
     */
    fun syncBarrier() = synchronized(value!!) {
    }

    /**
     * Returns the root and removes every copy of it that rises to the root, throwing
     * IllegalStateException on an empty list. For [9,8,7,5] the last element replaces the root to
     * give [5,8,7], 8 is the larger child and swaps up to give [8,5,7], the new root differs from
     * 9, and 9 is returned.
     */
    fun takeMax(): Int {
        val d = this.value as MutableList<Int>
        if (d.size <= 0) {
            error("Set is empty")
        }
        val max = d[0]
        while (!d.isEmpty() && d[0] == max) {
            d[0] = d.last()
            d.removeAt(d.size - 1)
            val count = d.size
            var k = 0
            // Only indices below half have a left child, so the sift-down ends there.
            val half = d.size ushr 1
            while (k < half) {
                val p: Int = d[k]
                // s is the right child and s-1 the left; the right child is read only when s is
                // inside the list.
                val s: Int = 2 * (k + 1)
                val left = s - 1
                val child: Int = d[left]
                if (s < count) {
                    val opposite: Int = d[s]
                    if (opposite > child) {
                        if (opposite > p) {
                            d[k] = opposite
                            d[s] = p
                            k = s
                            continue
                        }
                        break
                    }
                }
                if (child <= p) break
                d[k] = child
                d[left] = p
                k = left
            }
        }
        return max
    }

    companion object {
        /**
         * The platform call orders row index, row span, column index, column span, so the
         * arguments are reordered here, and the item is never marked selected.
         */
        @JvmStatic
        fun obtainCollectionItem(rowIndex: Int, columnIndex: Int, rowSpan: Int, columnSpan: Int, heading: Boolean): ViewWrapper = ViewWrapper(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, false))

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ViewWrapper {
            // Keying on the application context keeps the shared instance from holding an
            // activity.
            return getOrCreate(context.applicationContext)
        }

        lateinit var sInstance: ViewWrapper

        lateinit var sFallbackInstance: ViewWrapper

        @JvmStatic
        @Synchronized
        fun getOrCreate(defaultStorage: Context): ViewWrapper {
            // Both accessors lock the companion, so only one caller creates the instance; the
            // store is opened and prepared before it is published, and if either step throws
            // sInstance stays unset and the next call retries.
            if (::sInstance.isInitialized) {
                return sInstance
            }
            val manager = ViewWrapper()
            val prefs = PrefsStorage.from(defaultStorage)
            manager.value = prefs
            prefs.open()
            prefs.prepare()
            sInstance = manager

            return manager
        }

        /**
         * Dispatches the positioned callbacks of this node and of its children.
         */
        @JvmStatic
        fun notifyPositioned(target: LayoutTreeNode) {
            val delegate = target.layoutDelegate
            // The modifier scan runs only for a placed node whose delegate is in state 5 with no
            // measure or layout pending; other nodes skip straight to clearing the flag and
            // recursing.
            if (delegate.state == 5 && !delegate.measurePending && !delegate.layoutPending && target.isPlaced()) {

                var c: ModifierNode? = target.nodes.head
                val mask = 256
                // The heads aggregate kinds tell whether any node in the chain carries bit 256, so
                // a chain without it is not walked.
                if (c!!.aggregateKinds and mask != 0) {
                    while (c != null) {
                        if (c.kinds and mask != 0) {
                            var child: ModifierNode? = c
                            var limit: ObjectVector<ModifierNode>? = null

                            while (child != null) {
                                if (child !is CompatModifierNode) {
                                    // A delegating node with exactly one matching delegate
                                    // descends into it; with several, all are pushed onto limit
                                    // and taken back one by one by NodeTraversal.pop.
                                    if (child.kinds and mask != 0 && child is DelegatingModifierNode) {
                                        var count = 0
                                        var skip: ModifierNode? = child.delegate
                                        while (skip != null) {
                                            if (skip.kinds and mask != 0) {
                                                ++count
                                                if (count == 1) {
                                                    child = skip
                                                } else {
                                                    if (limit == null) {
                                                        limit = ObjectVector(arrayOfNulls<ModifierNode>(16))
                                                    }
                                                    if (child != null) {
                                                        limit.add(child)
                                                        child = null
                                                    }
                                                    limit.add(skip)
                                                }
                                            }
                                            skip = skip.child
                                        }
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    child = NodeTraversal.pop(limit)
                                    continue
                                }

                                val d = child
                                NodeTraversal.requireCoordinates(d, 256)
                                if (d.element == null) {
                                    throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.layout.OnGloballyPositionedModifier")
                                }
                                // The element is never an OnGloballyPositionedModifier here
                                throw ClassCastException()
                            }
                        }
                        // Once no node further down carries the bit, the walk stops early.
                        if (c.aggregateKinds and mask == 0) {
                            break
                        }
                        c = c.child
                    }
                }
            }
            // Cleared whether or not the scan ran, before the children are visited.
            target.needsPositionDispatch = false
            val list = target.children()
            val size = list.size
            if (size > 0) {
                val listArray = list.content
                var i = 0
                do {
                    // Recursion follows the childrens list order, so the stack depth grows with
                    // tree depth.
                    notifyPositioned(listArray[i] as LayoutTreeNode)
                    i++
                } while (i < size)
            }
        }
    }
}
