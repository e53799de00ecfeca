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
import layout.LayoutTreeNode
import menu.CascadingPopup
import menu.MenuInfo
import modifier.ModifierNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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

    private fun <T : Throwable> fails(type: Class<T>, block: () -> Unit): T =
        try { block(); throw AssertionError("no ${type.simpleName}") } catch (e: Throwable) { type.cast(e) }

    @Test
    fun heapKeepsTheLargestAtTheRootAndDrainsItsCopies() {
        val heap = ViewWrapper(0)
        listOf(5, 9, 3, 9, 7, 5, 7).forEach { heap.addToHeap(it) }
        // The second 9 equals the root and the second 5 the last slot, so both are dropped; the second 7 is kept.
        assertEquals(listOf(9, 7, 3, 5, 7), heap.value)
        assertEquals(9, heap.pollMin())
        assertEquals(7, heap.pollMin())
        assertEquals(listOf(5, 3), heap.value)
        assertEquals(5, heap.pollMin())
        assertEquals(3, heap.pollMin())
        assertEquals("Set is empty", fails(IllegalStateException::class.java) { heap.pollMin() }.message)
    }

    @Test
    fun preferencesSingletonIsSharedAndClears() {
        val prefs = ViewWrapper.getInstance(ContextWrapper(context))
        assertSame(prefs, ViewWrapper.getInstance(context))
        val store = prefs.value as PrefsStorage
        store.prefs.edit().putString("k", "v").commit()
        prefs.clearPrefs()
        assertTrue(context.getSharedPreferences(context.packageName + "_preferences", 0).all.isEmpty())
        assertFalse(store.lock.isLocked)
    }

    @Test
    fun contentInfoBuilderAndCollectionItem() {
        val extras = Bundle().apply { putInt("n", 1) }
        val builder = ViewWrapper(ClipData.newPlainText("label", "text"), ContentInfo.SOURCE_CLIPBOARD)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setLinkUri(Uri.parse("https://example.org/a"))
        builder.setExtras(extras)
        val info = builder.build2()
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
        assertEquals("https://example.org/a", info.linkUri.toString())
        assertEquals(1, info.extras!!.getInt("n"))
        assertEquals("text", info.clip.getItemAt(0).text)

        val item = ViewWrapper.obtainCollectionItem(1, 2, 3, 4, true).value as AccessibilityNodeInfo.CollectionItemInfo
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
        val popup = CascadingPopup().apply { showingMenus += MenuInfo(outer); showingMenus += MenuInfo(inner) }
        val hover = ViewWrapper(popup)
        hover.scheduleDelayedOpen(outer, item)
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
        val list = RecyclerView(context)
        list.setPadding(0, 10, 0, 40)
        list.layoutManager = LinearLayoutManager(context)
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(out: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) = out.set(0, 3, 0, 4)
        })
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context).apply {
                layoutParams = RecyclerView.LayoutParams(100, 50).apply { topMargin = 5; bottomMargin = 6 }
            }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 1000)
        val bounds = ViewWrapper(list.layoutManager!!)
        assertEquals(10, bounds.getSize())
        assertEquals(960, bounds.getAvailableSize())
        val second = bounds.getChildAt(1)!!
        assertEquals(10 + 68, bounds.getDecoratedTop(second))
        assertEquals(10 + 2 * 68, bounds.getDecoratedBottom(second))
    }

    @Test
    fun snapshotObserverRemovalAndInstallResult() {
        val observer: BiCallback = @JvmSerializableLambda { _, _ -> }
        SnapshotState.applyObservers += observer
        ViewWrapper(observer).removeListener()
        assertFalse(observer in SnapshotState.applyObservers)

        val receiver = ProfileInstallReceiver()
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_REGISTERED, true, false, null, 0, 0)
        val result = ViewWrapper(receiver)
        result.setResult(1, null)
        assertEquals(1, receiver.resultCode)
        result.setResult(7, IllegalStateException())
        assertEquals(7, receiver.resultCode)
        // Codes 6 to 8 must carry a Throwable.
        fails(ClassCastException::class.java) { result.setResult(8, "no throwable") }
    }

    @Test
    fun sheetWidthComesFromTheLaidOutSheet() {
        val layout = CoordinatorLayout(context)
        val sheet = View(context)
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.layout_behavior, "com.google.android.material.sidesheet.SideSheetBehavior")
            .addAttribute(android.R.attr.layout_gravity, "end").build()
        layout.addView(sheet, layout.generateLayoutParams(attrs).apply { width = 150; height = 300; rightMargin = 20 })
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 400, 800)
        assertEquals(230, sheet.left)
        val behavior = (sheet.layoutParams as app.belmeren.coordinator.CoordinatorLayoutParams).behavior as SideSheetBehavior
        assertEquals(150, ViewWrapper(behavior).getSheetWidth())
    }

    @Test
    fun notifyPositionedClearsTheFlagDepthFirst() {
        fun node(kinds: Int = 0, element: Any? = Unit) = LayoutTreeNode().apply {
            needsPositionDispatch = true
            placed = true
            layoutDelegate.state = 5
            nodes.head = if (kinds == 0) ModifierNode() else CompatModifierNode(element).also { it.kinds = kinds; it.aggregateKinds = kinds }
        }
        val root = node()
        val child = node()
        val grandchild = node()
        root.children().add(child)
        child.children().add(grandchild)
        ViewWrapper.notifyPositioned(root)
        assertFalse(root.needsPositionDispatch || child.needsPositionDispatch || grandchild.needsPositionDispatch)

        // A node with a positioned callback fails: its element can be no OnGloballyPositionedModifier.
        fails(ClassCastException::class.java) { ViewWrapper.notifyPositioned(node(256, "element")) }
        fails(NullPointerException::class.java) { ViewWrapper.notifyPositioned(node(256, null)) }
        // An unplaced node dispatches nothing and still clears its flag.
        val unplaced = node(256).apply { placed = false }
        ViewWrapper.notifyPositioned(unplaced)
        assertFalse(unplaced.needsPositionDispatch)
    }
}
