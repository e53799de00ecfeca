/*
 * Exercises OtpRequestCallback in each role its constructors give it: binding SQL arguments into a
 * SQLite statement, counting rows, searching a laid-out RecyclerView for a child, keeping pre- and
 * post-animation info per view holder, shifting item positions, parsing a ConstraintSet from XML,
 * wrapping an action mode callback and applying window insets to a bottom sheet. Each test builds
 * real framework objects under Robolectric and reaches into the callback's target and payload
 * fields to set up or inspect its state. XmlText lets the constraint parser read inline XML as an
 * XmlResourceParser.
 */
package compat

import android.app.Activity
import android.content.res.XmlResourceParser
import android.os.Looper
import android.util.AttributeSet
import android.util.SparseArray
import android.util.Xml
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatCallback
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.StandaloneActionMode
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionBarContextView
import androidx.collection.SimpleArrayMap
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import app.compat.ViewWrapper
import arraymaps.ArrayMarkers
import arraymaps.LongKeyedArray
import com.google.android.material.bottomsheet.BottomSheetBehavior
import constraints.ConstraintSetData
import materialutil.InitialPadding
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser
import recycler.HolderRecord
import recycler.SpanItem
import sheetinsets.SheetInsetsState
import sqlite.SqlStatement
import java.io.StringReader
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo

@RunWith(RobolectricTestRunner::class)
class OtpRequestCallbackTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun sqlQueryBindsEachArgumentTypeIntoARealStatement() {
        // An open helper with a null name gives an in-memory database, and its callback does
        // nothing because the queries need no tables.
        val db = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(ctx).name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {}
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()).writableDatabase
        // Compiles the query, lets the callback bind its arguments through a SqlStatement wrapper,
        // and reads the single text result.
        fun run(q: OtpRequestCallback) = db.compileStatement(q.getQuery()).also { q.bindArgs(SqlStatement(it)) }.simpleQueryForString()
        // quote() shows how SQLite stored each bound value, so the expected string records both
        // type and value.
        val sql = "SELECT quote(?) || ',' || quote(?) || ',' || quote(?) || ',' || quote(?) || ',' || quote(?) || ',' || quote(?) || ',' || quote(?)"
        // Traced through: null binds as NULL, "a" as text, 3 as an integer, 2.5f as a real, true
        // and false as 1 and 0, and the two bytes as a blob.
        assertEquals("NULL,'a',3,2.5,1,0,X'0102'", run(OtpRequestCallback(sql, arrayOf<Any?>(null, "a", 3, 2.5f, true, false, byteArrayOf(1, 2)))))
        // Without an argument array nothing is bound and the plain query runs.
        assertEquals("1", run(OtpRequestCallback("SELECT 1")))
        try {
            // A plain Any has no SQL type, so binding fails; the message counts the failing
            // argument from 1, as SQLite binding indices do, so the second argument is index 2.
            run(OtpRequestCallback("SELECT ?, ?", arrayOf<Any?>(7L, Any())))
            fail()
        } catch (e: IllegalArgumentException) {
            assertTrue(e.message!!.contains("at index 2"))
        }
    }

    @Test
    fun countWrappedRowsCountsFullRows() {
        // Only full rows count: 7 items in rows of 3 give 2, 9 give 3, and 0 items give 0.
        assertEquals(2, OtpRequestCallback.countWrappedRows(7, 3))
        assertEquals(3, OtpRequestCallback.countWrappedRows(9, 3))
        assertEquals(0, OtpRequestCallback.countWrappedRows(0, 2))
    }

    @Test
    fun childBoundsSearchOverALaidOutList() {
        val list = RecyclerView(ctx)
        val lm = LinearLayoutManager(ctx)
        list.layoutManager = lm
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(ctx).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
        }
        // A 100 by 250 list with 100-high items lays out children at 0, 100 and 200, so the third
        // is cut off at 250 and only partly fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 250)
        val search = OtpRequestCallback(ViewWrapper(lm))
        val (first, second, third) = (0..2).map { list.getChildAt(it) }
        // 24579: fully inside the parent; 320: overlapping it.
        assertSame(first, search.searchFocusableView(0, 3, 24579, 320))
        // Searching backward from index 2 meets the partly visible third child first but returns
        // the second, which lies fully inside.
        assertSame(second, search.searchFocusableView(2, -1, 24579, 320))
        // With 0 as the preferred flags, a child that only overlaps is enough, and the third one
        // is returned.
        assertSame(third, search.searchFocusableView(0, 3, 0, 320))
        // The range from 1 to 1 checks no child and returns null.
        assertNull(search.searchFocusableView(1, 1, 24579, 320))
        assertTrue(search.isFullyWithinParent(second))
        assertFalse(search.isFullyWithinParent(third))
    }

    @Test
    fun holderRecordsKeepPreAndPostInfoUntilBothAreConsumed() {
        // With this constructor, target holds the map from view holder to HolderRecord and payload
        // a LongKeyedArray of holders, as the casts below show.
        val store = OtpRequestCallback(4)
        @Suppress("UNCHECKED_CAST") val records = store.target as SimpleArrayMap<RecyclerView.ViewHolder, HolderRecord>
        val holder = object : RecyclerView.ViewHolder(View(ctx)) {}
        val pre = ItemHolderInfo()
        val post = ItemHolderInfo()
        // Setting post info alone creates the holder's record.
        store.setPostAnimationInfo(holder, post)
        // Popping flag 4, which later returns the pre info, gives null while no pre info has been
        // set.
        assertNull(store.popLayoutInfo(holder, 4))
        val record = records.get(holder)!!
        record.preInfo = pre
        // Flags 1 and 2 are set beside 4 so the next steps can show which flags clearPendingFlag
        // and popLayoutInfo remove.
        record.flags = record.flags or 4 or 1 or 2
        store.clearPendingFlag(holder)
        // clearPendingFlag removes only flag 1; flag 8 was already on the record after the post
        // info was set.
        assertEquals(2 or 4 or 8, record.flags)
        try {
            // Popping flag 2 throws, yet the catch block finds that flag already cleared from the
            // record.
            store.popLayoutInfo(holder, 2)
            fail()
        } catch (e: IllegalArgumentException) {
            assertEquals(4 or 8, record.flags)
        }
        // Popping 4 returns the pre info and 8 the post info; after both are popped the record
        // leaves the map, its post info is cleared and it returns to the HolderRecord pool, so the
        // next obtain gives the same object.
        assertSame(pre, store.popLayoutInfo(holder, 4))
        assertSame(post, store.popLayoutInfo(holder, 8))
        assertTrue(records.isEmpty)
        assertNull(record.postInfo)
        assertSame(record, HolderRecord.obtain())

        store.setPostAnimationInfo(holder, post)
        @Suppress("UNCHECKED_CAST") val holders = store.payload as LongKeyedArray<RecyclerView.ViewHolder>
        // The values array is replaced so that the holder sits at index 1 for removeViewHolder to
        // find.
        holders.values = arrayOf<Any?>(object : RecyclerView.ViewHolder(View(ctx)) {}, holder)
        // Removing the holder marks its slot DELETED instead of shifting the array, drops its
        // record from the map, and size() then counts only the other holder.
        store.removeViewHolder(holder)
        assertSame(ArrayMarkers.DELETED, holders.values[1])
        assertEquals(1, holders.size())
        assertTrue(records.isEmpty)
    }

    @Test
    fun positionsShiftOnInsertAndRemove() {
        // Here target holds an IntArray of positions and payload a list of SpanItem; while target
        // is still null, an insert leaves it null.
        val positions = OtpRequestCallback(0, false)
        positions.onItemsInserted(0, 1)
        assertNull(positions.target)
        // Allocating from nothing for position 3 yields 11 slots.
        positions.ensureCapacity(3)
        assertEquals(11, (positions.target as IntArray).size)
        val spans = arrayListOf(SpanItem(1), SpanItem(2), SpanItem(4), SpanItem(6))
        positions.payload = spans
        positions.target = IntArray(11) { it }
        // Inserting 3 at index 2 shifts the entries from index 2 right by 3, fills the gap with -1
        // and drops values pushed past the end; span items at 2 or later move up by 3 (2, 4, 6
        // become 5, 7, 9) while the one at 1 stays.
        positions.onItemsInserted(2, 3)
        assertArrayEquals(intArrayOf(0, 1, -1, -1, -1, 2, 3, 4, 5, 6, 7), positions.target as IntArray)
        assertEquals(listOf(1, 5, 7, 9), spans.map { it.position })
        // Removing 3 at index 2 shifts the rest back, fills the freed tail with -1 and returns the
        // span positions to 1, 2, 4, 6.
        positions.onItemsRemoved(2, 3)
        assertArrayEquals(intArrayOf(0, 1, 2, 3, 4, 5, 6, 7, -1, -1, -1), positions.target as IntArray)
        assertEquals(listOf(1, 2, 4, 6), spans.map { it.position })
        // Removing 3 at index 1 drops the span items at 1 and 2, which fall inside the removed
        // range, and moves 4 and 6 down to 1 and 3.
        positions.onItemsRemoved(1, 3)
        assertEquals(listOf(1, 3), spans.map { it.position })
        // Growth doubles the 11 slots until position 30 fits; the new slots are -1.
        positions.ensureCapacity(30)
        val grown = positions.target as IntArray
        assertEquals(44, grown.size)
        // Entries already present keep their places when the array grows.
        assertEquals(0, grown[0])
        assertTrue(grown.drop(11).all { it == -1 })
    }

    @Test
    fun constraintSetIsParsedFromXml() {
        // Ids written as @12 are read as the number 12, while the root's @+id name resolves
        // through R.
        val xml = """<ConstraintSet xmlns:android="http://schemas.android.com/apk/res/android"
            xmlns:app="http://schemas.android.com/apk/res-auto" android:id="@+id/fragmentContainer">
            <Constraint android:id="@12" android:layout_width="10dp" android:alpha="0.5" android:rotation="45">
              <CustomAttribute app:attributeName="backgroundColor" app:customColorValue="#FF0000"/>
              <Layout app:layout_constraintTop_toTopOf="parent"/>
            </Constraint>
            <Guideline android:id="@13" android:orientation="horizontal"/>
          </ConstraintSet>"""
        // The parser puts each parsed set into payload, keyed by the root's id.
        val sets = SparseArray<ConstraintSetData>()
        val parser = OtpRequestCallback(0, false).apply { payload = sets }
        // XmlText hands the inline text to the parser as an XmlResourceParser already at the root
        // tag.
        parser.parseConstraintSet(ctx, XmlText(xml))
        val entry = sets.get(R.id.fragmentContainer).constraints[12]!!
        // Attributes are sorted by kind: layout_width and the nested Layout tag go to layout,
        // alpha to propertySet, rotation to transform, and the CustomAttribute color becomes an
        // opaque int.
        assertEquals("10dp", entry.layout.values["layout_width"])
        assertEquals("parent", entry.layout.values["layout_constraintTop_toTopOf"])
        assertEquals("0.5", entry.propertySet.values["alpha"])
        assertEquals("45", entry.transform.values["rotation"])
        assertEquals(0xFFFF0000.toInt(), entry.customAttributes["backgroundColor"])
        assertEquals(setOf(12, 13), sets.get(R.id.fragmentContainer).constraints.keys)
        // A Guideline tag is stored as a constraint whose layout is flagged as a guideline.
        assertTrue(sets.get(R.id.fragmentContainer).constraints[13]!!.layout.isGuideline)
        try {
            // A Transform tag directly under the set, outside any Constraint, makes the parser
            // throw.
            parser.parseConstraintSet(ctx, XmlText("<ConstraintSet id=\"@5\"><Transform/></ConstraintSet>"))
            fail()
        } catch (e: RuntimeException) {
            assertTrue(e.message!!.startsWith("XML parser error must be within a Constraint"))
        }
    }

    @Test
    fun actionModeWrapperTearsDownInOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val subDecor = FrameLayout(activity)
        val modeView = View(activity)
        subDecor.addView(modeView)
        activity.setContentView(subDecor)
        val log = ArrayList<String>()
        // lateinit lets the callback object refer to host, which is assigned only after the
        // constructor returns.
        lateinit var host: CompatDelegate
        host = CompatDelegate(activity.window, subDecor, object : AppCompatCallback {
            override fun onSupportActionModeStarted(mode: ActionMode) {}
            // Logs whether the delegate still holds this mode at the moment it reports the mode
            // finished.
            override fun onSupportActionModeFinished(mode: ActionMode) { log += "finished " + (host.actionMode === mode) }
            override fun onWindowStartingSupportActionMode(callback: ActionMode.Callback): ActionMode? = null
        })
        val wrapped = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true.also { log += "create" }
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false.also { log += "prepare" }
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true
            override fun onDestroyActionMode(mode: ActionMode) { log += "destroy" }
        }
        val themed = android.view.ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat)
        // The StandaloneActionMode and its ActionBarContextView are built on a context themed with
        // AppCompat.
        val mode = StandaloneActionMode(themed, ActionBarContextView(themed), wrapped, false)
        // Here target is the wrapped callback and payload the CompatDelegate it reports to.
        val callback = OtpRequestCallback(0, false).apply { target = wrapped; payload = host }
        host.actionMode = mode
        host.actionModeView = modeView
        host.actionModePopup = PopupWindow(activity)
        // The show step is queued on the looper; after the teardown and the idle below, the popup
        // is still not showing.
        activity.window.decorView.post(host.showActionModePopup)
        assertTrue(callback.onCreateActionMode(mode, MenuBuilder(themed)))
        assertFalse(callback.onPrepareActionMode(mode, MenuBuilder(themed)))
        callback.onDestroyActionMode(mode)
        // Create and prepare pass through to the wrapped callback with their results; on destroy
        // the delegate reports the finish while actionMode still points at this mode, and clears
        // it only afterwards.
        assertEquals(listOf("create", "prepare", "destroy", "finished true"), log)
        assertNull(host.actionMode)
        // Destroy starts a fade of the mode view instead of hiding it at once.
        assertTrue(host.fadeAnimation != null)
        // Two seconds of looper time let the fade run; afterwards the view is transparent and gone
        // and fadeAnimation is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0f, modeView.alpha)
        assertEquals(View.GONE, modeView.visibility)
        assertNull(host.fadeAnimation)
        assertFalse(host.actionModePopup!!.isShowing)
    }

    @Test
    fun bottomSheetInsetsRebuildPaddingFromInitialValues() {
        // Only the sides flagged here take insets: padding on left, right and bottom, and margins
        // on left and top but not on the right.
        val behavior = BottomSheetBehavior<View>().apply {
            paddingBottomSystemWindowInsets = true; paddingLeftSystemWindowInsets = true; paddingRightSystemWindowInsets = true
            marginLeftSystemWindowInsets = true; marginTopSystemWindowInsets = true; peekHeight = 100
        }
        val sheet = View(ctx).apply { layoutParams = ViewGroup.MarginLayoutParams(10, 10) }
        // InitialPadding holds the sheet's start, end and bottom padding, as the RTL check at the
        // end shows.
        val listener = OtpRequestCallback(SheetInsetsState(behavior, true), InitialPadding(8, 4, 16))
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 24, 20, 48))
            .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 30)).build()
        // Applying twice gives the same result because padding is rebuilt from the initial values
        // each time rather than added to the current padding: left 8 + 10 = 18, right 4 + 20 = 24,
        // bottom 16 + 48 = 64.
        assertSame(insets, listener.onApplyWindowInsets(sheet, insets))
        assertSame(insets, listener.onApplyWindowInsets(sheet, insets))
        assertEquals(listOf(18, 24, 64), listOf(sheet.paddingLeft, sheet.paddingRight, sheet.paddingBottom))
        val margins = sheet.layoutParams as ViewGroup.MarginLayoutParams
        // Margins take the system bar insets on the flagged sides, left 10 and top 24, and the
        // right margin stays 0.
        assertEquals(listOf(10, 24, 0), listOf(margins.leftMargin, margins.topMargin, margins.rightMargin))
        // The behavior records the top and bottom bar insets and the gesture inset, and the
        // effective peek height is the peek height of 100 plus the bottom inset of 48.
        assertEquals(listOf(24, 48, 30, 148), listOf(behavior.insetTop, behavior.insetBottom, behavior.gestureInsetBottom, behavior.effectivePeekHeight))
        sheet.layoutDirection = View.LAYOUT_DIRECTION_RTL
        listener.onApplyWindowInsets(sheet, insets)
        // In RTL the initial start padding 8 goes to the right and the end padding 4 to the left:
        // 4 + 10 = 14, 8 + 20 = 28.
        assertEquals(listOf(14, 28), listOf(sheet.paddingLeft, sheet.paddingRight))
    }

    // An XmlResourceParser over XML text, positioned at its first start tag.
    private class XmlText(xml: String, val p: XmlPullParser = Xml.newPullParser().apply { setInput(StringReader(xml)); nextTag() }) :
        XmlResourceParser, XmlPullParser by p, AttributeSet by Xml.asAttributeSet(p) {
        // XmlResourceParser adds close(), which does nothing here.
        override fun close() {}
        // Both delegates declare these members, so Kotlin requires the class to override them, and
        // each one reads straight from the pull parser p.
        override fun getAttributeCount() = p.attributeCount
        override fun getAttributeName(index: Int): String = p.getAttributeName(index)
        override fun getAttributeValue(index: Int): String = p.getAttributeValue(index)
        override fun getAttributeValue(namespace: String?, name: String?): String? = p.getAttributeValue(namespace, name)
        override fun getPositionDescription(): String = p.positionDescription
        override fun getAttributeNamespace(index: Int): String = p.getAttributeNamespace(index)
    }
}
