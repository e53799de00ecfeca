/*
 * Exercises ViewWrapper, built around a different value in each test. These are an int seed for a
 * max-heap, a context for a shared preferences singleton, clip data for a ContentInfo builder and
 * a cascading popup for delayed submenu opening. Others are a layout manager for list bounds, a
 * snapshot observer, a profile install receiver and a side sheet behavior. Companion functions
 * cover collection item info and position dispatch over a layout tree. Each test builds the
 * wrapped object by hand, calls the wrapper, then reads the effect back from that object.
 */
package app.compat

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ContextWrapper
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.view.menu.MenuBuilder
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import app.belmeren.coordinator.CoordinatorLayout
import com.google.android.material.sidesheet.SideSheetBehavior
import functions.BiCallback
import layout.CompatModifierNode
import layout.DelegatingModifierNode
import layout.LayoutTreeNode
import menu.CascadingPopup
import menu.MenuInfo
import modifier.ModifierNode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import snapshot.SnapshotState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewWrapperTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun heapKeepsTheLargestAtTheRootAndDrainsItsCopies() {
        val heap = ViewWrapper(0)
        // Each add appends and moves the value up past smaller parents: 9 passes 5 to become the
        // root, and the first 7 lands at index 3 and swaps with its parent 5 at index 1.
        listOf(5, 9, 3, 9, 7, 5, 7).forEach { heap.addToHeap(it) }
        // The second 9 equals the root and the second 5 the last slot, so both are dropped; the second 7 is kept.
        assertEquals(listOf(9, 7, 3, 5, 7), heap.value)
        // Each poll takes the root and every copy of it.
        assertEquals(listOf(9, 7), listOf(heap.takeMax(), heap.takeMax()))
        // Polling 9 and then both 7s leaves 5 at the root above 3.
        assertEquals(listOf(5, 3), heap.value)
        assertEquals(listOf(5, 3), listOf(heap.takeMax(), heap.takeMax()))
        // Polling an empty heap throws with this message rather than returning a value.
        assertEquals("Set is empty", assertThrows(IllegalStateException::class.java) { heap.takeMax() }.message)
    }

    @Test
    fun preferencesSingletonIsSharedAndClears() {
        val prefs = ViewWrapper.getInstance(ContextWrapper(context))
        // A ContextWrapper and the application context give the same instance.
        assertSame(prefs, ViewWrapper.getInstance(context))
        val store = prefs.value as PrefsStorage
        store.prefs.edit().putString("k", "v").commit()
        prefs.clearPrefs()
        // The store's preferences are the default file named after the package, which clearPrefs
        // empties.
        assertTrue(context.getSharedPreferences(context.packageName + "_preferences", 0).all.isEmpty())
        // The store's lock is not left held after clearPrefs.
        assertFalse(store.lock.isLocked)
    }

    @Test
    fun contentInfoBuilderAndCollectionItem() {
        val builder = ViewWrapper(ClipData.newPlainText("label", "text"), ContentInfo.SOURCE_CLIPBOARD)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setLinkUri(Uri.parse("https://example.org/a"))
        builder.setExtras(Bundle().apply { putInt("n", 1) })
        val info = builder.build()
        // Every field given to the builder comes back on the built ContentInfo, along with the
        // clip's text.
        assertEquals(listOf(ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, "https://example.org/a", 1, "text"),
            listOf(info.source, info.flags, info.linkUri.toString(), info.extras!!.getInt("n"), info.clip.getItemAt(0).text))

        val item = ViewWrapper.obtainCollectionItem(1, 2, 3, 4, true).value as AccessibilityNodeInfo.CollectionItemInfo
        // The arguments map in order to row index, column index, row span, column span and
        // heading; selected stays false.
        assertEquals(listOf(1, 2, 3, 4), listOf(item.rowIndex, item.columnIndex, item.rowSpan, item.columnSpan))
        assertTrue(item.isHeading && !item.isSelected)
    }

    @Test
    fun hoverOpensTheSubmenuAfter200Ms() {
        val looper = shadowOf(Looper.getMainLooper())
        val outer = MenuBuilder(context)
        val inner = MenuBuilder(context)
        val opened = mutableListOf<MenuItem>()
        val item = outer.addSubMenu("more").item.setOnMenuItemClickListener { opened.add(it) }
        // Both menus are showing, so outer is one the hover can schedule an open for.
        val popup = CascadingPopup().apply { showingMenus += MenuInfo(outer); showingMenus += MenuInfo(inner) }
        val hover = ViewWrapper(popup)
        hover.scheduleDelayedOpen(outer, item)
        // At 199 ms nothing has run; the open fires exactly at the 200 ms mark, through the item's
        // click listener.
        looper.idleFor(Duration.ofMillis(199))
        assertTrue(opened.isEmpty())
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(item), opened)
        // Leaving the item cancels its open, and a menu that is not showing schedules none.
        hover.scheduleDelayedOpen(outer, item)
        hover.cancelScheduled(outer, item)
        hover.scheduleDelayedOpen(MenuBuilder(context), item)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(1, opened.size)
    }

    @Test
    fun listBoundsIncludePaddingDecorationsAndMargins() {
        // Top padding 10 and bottom padding 40 in a list 1000 high give the parent bounds 10 and
        // 960.
        val list = RecyclerView(context).apply { setPadding(0, 10, 0, 40); layoutManager = LinearLayoutManager(context) }
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(out: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) = out.set(0, 3, 0, 4)
        })
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)
                .apply { layoutParams = RecyclerView.LayoutParams(100, 50).apply { topMargin = 5; bottomMargin = 6 } }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }
        list.measure(exactly(100), exactly(1000))
        list.layout(0, 0, 100, 1000)
        val bounds = ViewWrapper(list.layoutManager!!)
        // Each row takes 3 + 5 + 50 + 6 + 4 = 68.
        val second = bounds.getChildAt(1)!!
        // The second row starts after one full row, at 10 + 68 = 78, and ends at 146.
        assertEquals(listOf(10, 960, 10 + 68, 10 + 2 * 68),
            listOf(bounds.parentStart(), bounds.parentEnd(), bounds.childStart(second), bounds.childEnd(second)))
    }

    @Test
    fun snapshotObserverRemovalAndInstallResult() {
        val observer: BiCallback = @JvmSerializableLambda { _, _ -> }
        SnapshotState.applyObservers += observer
        // removeListener takes the wrapped observer out of the global applyObservers list.
        ViewWrapper(observer).removeListener()
        assertFalse(observer in SnapshotState.applyObservers)

        val receiver = ProfileInstallReceiver()
        // Gives the receiver a registered, ordered pending result so its result code can be set
        // and read back.
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_REGISTERED, true, false, null, 0, 0)
        val result = ViewWrapper(receiver)
        // Code 1 is accepted with no payload.
        result.setResult(1, null)
        assertEquals(1, receiver.resultCode)
        result.setResult(7, IllegalStateException())
        assertEquals(7, receiver.resultCode)
        // Codes 6 to 8 must carry a Throwable.
        assertThrows(ClassCastException::class.java) { result.setResult(8, "no throwable") }
    }

    @Test
    fun sheetWidthComesFromTheLaidOutSheet() {
        val layout = CoordinatorLayout(context)
        val sheet = View(context)
        val params = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "150px").addAttribute(android.R.attr.layout_height, "300px")
            .addAttribute(R.attr.layout_behavior, "com.google.android.material.sidesheet.SideSheetBehavior")
            .addAttribute(android.R.attr.layout_gravity, "end").build().let { layout.generateLayoutParams(it) }
        // The sheet sits at the end of the layout, which is 400 wide, with a margin of 20, so its
        // left edge is 400 - 20 - 150 = 230.
        layout.addView(sheet, params.apply { rightMargin = 20 })
        layout.measure(exactly(400), exactly(800))
        layout.layout(0, 0, 400, 800)
        assertEquals(230, sheet.left)
        // The width comes from the laid-out sheet, 150, without the margin.
        assertEquals(150, ViewWrapper(params.behavior as SideSheetBehavior).getSheetWidth())
    }

    @Test
    fun notifyPositionedClearsTheFlagDepthFirst() {
        fun node(kinds: Int = 0, element: Any? = Unit) = LayoutTreeNode().apply {
            needsPositionDispatch = true
            placed = true
            layoutDelegate.state = 5
            // Without kinds the head is a plain ModifierNode; otherwise it is a CompatModifierNode
            // holding the element, with its own and aggregate kinds both set.
            nodes.head = if (kinds == 0) ModifierNode() else CompatModifierNode(element).also { it.kinds = kinds; it.aggregateKinds = kinds }
        }
        val grandchild = node()
        val child = node().apply { children().add(grandchild) }
        ViewWrapper.notifyPositioned(node().apply { children().add(child) })
        // Dispatch from the root reaches child and grandchild and clears each flag.
        assertFalse(child.needsPositionDispatch || grandchild.needsPositionDispatch)

        // A node with a positioned callback fails: its element can be no OnGloballyPositionedModifier.
        assertThrows(ClassCastException::class.java) { ViewWrapper.notifyPositioned(node(256, "element")) }
        // A null element fails with a NullPointerException instead.
        assertThrows(NullPointerException::class.java) { ViewWrapper.notifyPositioned(node(256, null)) }
        // A delegating node's delegates of that kind are visited too.
        val delegating = DelegatingModifierNode().apply { kinds = 256; aggregateKinds = 256; delegate = CompatModifierNode("element").also { it.kinds = 256 } }
        assertThrows(ClassCastException::class.java) { ViewWrapper.notifyPositioned(node().apply { nodes.head = delegating }) }
        // An unplaced node dispatches nothing and still clears its flag.
        assertFalse(node(256).apply { placed = false }.also { ViewWrapper.notifyPositioned(it) }.needsPositionDispatch)
    }
}
