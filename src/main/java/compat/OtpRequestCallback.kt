/*
 * Implements one callback class whose kind field picks the role each instance plays, while the
 * untyped target and payload fields hold that role's objects and are cast on every call. The roles
 * are: wrapping an action-mode callback for a compat delegate, binding SQL arguments, keeping
 * RecyclerView holder records and item positions, checking child bounds, parsing ConstraintSet
 * XML, and padding a bottom sheet from window insets. The rest handle OkHttp and Retrofit results
 * for the sign-in, registration and password screens. OkHttp results are read on the callback
 * thread and posted to the owning activity's main handler as tasks. Retrofit results update views
 * directly, store tokens and profile flags in preferences, and start the next screen. The
 * companion's reflective helpers pull a token and a profile-completed flag out of the response for
 * the phone verification path.
 */
package compat

import androidx.appcompat.app.AppCompatCallback
import androidx.appcompat.view.ActionMode
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.XmlResourceParser
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.Xml
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.belmeren.PreferencesUtil
import app.belmeren.R
import app.belmeren.network.ApiResponse
import app.belmeren.network.CompleteProfileActivity
import app.belmeren.ui.auth.EmailLoginActivity
import app.belmeren.ui.auth.EmailOtpActivity
import app.belmeren.ui.auth.EmailRegisterActivity
import app.belmeren.ui.auth.ForgotPasswordRequestActivity
import app.belmeren.ui.auth.LoginActivity
import app.belmeren.ui.auth.PhoneLoginActivity
import app.belmeren.ui.auth.ResetPasswordActivity
import app.belmeren.ui.auth.VerifyCodeActivity
import app.belmeren.ui.main.MainActivity
import app.belmeren.utils.Prefs
import arraymaps.ArrayMarkers
import androidx.collection.LruCache
import androidx.collection.SimpleArrayMap
import arraymaps.LongKeyedArray
import com.google.android.material.bottomsheet.BottomSheetBehavior
import constraints.ConstraintEntry
import constraints.ConstraintSetData
import constraints.CustomAttributeParser
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo
import materialutil.InitialPadding
import materialutil.LayoutDirectionUtil
import android.view.Menu
import okhttp3.Call
import okhttp3.Callback
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import recycler.BoundCheckFlags
import recycler.BoundsCallback
import recycler.HolderRecord
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import recycler.SpanItem
import registry.EntryRegistry
import app.auth.signin.LoginResponseTask
import retrofit2.Response
import sheetinsets.SheetInsetsState
import sqlite.SqlQuery
import sqlite.SqlStatement
import tasks.DialogRunnable
import androidx.core.view.ViewCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import java.io.IOException
import java.lang.reflect.Field

/**
 * Implements several unrelated interfaces at once, but each instance only serves the ones that
 * match its kind. Every method casts target or payload to the type its role expects, so calling a
 * method meant for another role fails with a ClassCastException. Kinds seen in the dispatch: 3
 * bounds checks, 4 holder records, 5 cache, 6 SQL query, 7 to 10 and the else branch OkHttp auth
 * screens, 11 and its else branch Retrofit phone login and verification, 14 insets.
 */
class OtpRequestCallback : ActionMode.Callback, SqlQuery, Callback, retrofit2.Callback<ApiResponse>, OnApplyWindowInsetsListener {

    // Selects which of the roles below this instance plays.
    @JvmField var kind: Int = 0
    /**
     * Main object of the role: the wrapped action-mode callback, the SQL query string, the
     * holder-record map, the bounds callback, the insets state, a position IntArray, or the
     * phone/contact string for the network kinds.
     */
    @JvmField var target: Any? = null
    /**
     * Secondary object of the role: the host delegate or activity, the bind arguments, the scratch
     * bounds flags, the initial padding, the long-keyed holder array, or a list of SpanItem.
     */
    @JvmField var payload: Any? = null

    /**
     * Leaves target and payload null. The position methods accept this, because ensureCapacity
     * treats a null target as an empty array and onItemsInserted/onItemsRemoved return early on
     * it.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * The first argument goes into payload. Action-mode methods cast it to CompatDelegate, and the
     * network callbacks cast it to the activity type that matches kind. Target carries the wrapped
     * callback or the request's contact string.
     */
    constructor(activity: LayoutInflater.Factory2, target: Any?, kind: Int) {
        this.kind = kind
        payload = activity
        this.target = target
    }

    /**
     * Kind 6 SQL role: getQuery returns target, and bindArgs binds the entries of payload in
     * order.
     */
    constructor(query: String, bindArgs: Array<Any?>?) {
        kind = 6
        target = query
        payload = bindArgs
    }

    /**
     * With no arguments payload stays null, so bindArgs returns without binding anything.
     */
    constructor(query: String) : this(query, null)

    /**
     * Kind 3: payload is a single BoundCheckFlags reused as scratch by searchFocusableView and
     * isFullyWithinParent, so those calls must not interleave on one instance.
     */
    constructor(boundsCallback: BoundsCallback) {
        kind = 3
        target = boundsCallback
        payload = BoundCheckFlags().also { it.flags = 0 }
    }

    /**
     * Kind 14 insets role: onApplyWindowInsets reads the sheet state from target and the view's
     * original padding from payload.
     */
    constructor(state: SheetInsetsState, initialPadding: InitialPadding) {
        kind = 14
        target = state
        payload = initialPadding
    }

    /**
     * Kind 4 holds records keyed by ViewHolder plus a long-keyed holder array, and kind 5 a
     * LruCache of 17 and an EntryRegistry. Any other kind gets two empty SparseIntArrays;
     * clearSpanIndices clears target.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                target = SimpleArrayMap<ViewHolder, HolderRecord>(0)
                payload = LongKeyedArray<ViewHolder>()
            }
            5 -> {
                target = LruCache<Any, Any>(17)
                payload = EntryRegistry()
            }
            else -> {
                target = SparseIntArray()
                payload = SparseIntArray()
            }
        }
    }

    /**
     * Forwards unchanged to the wrapped callback in target. Only prepare and destroy add work for
     * the host.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = (target as ActionMode.Callback).onCreateActionMode(mode, menu)

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = (target as ActionMode.Callback).onActionItemClicked(mode, item)

    /**
     * Asks the host's sub-decor for a fresh insets pass before the wrapped callback prepares the
     * menu, so layout can react to the action bar appearing.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        val host = payload as CompatDelegate
        ViewCompat.requestApplyInsets(host.subDecor)
        return (target as ActionMode.Callback).onPrepareActionMode(mode, menu)
    }

    /**
     * Teardown order matters. The wrapped callback is told first, then the host's popup and fade
     * are stopped. The app callback is notified while host.actionMode still refers to the
     * finishing mode, and only after that is the field cleared.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        (target as ActionMode.Callback).onDestroyActionMode(mode)
        val host = payload as CompatDelegate
        // Cancels a popup show that may still be queued on the decor view, so it cannot appear
        // after the mode has ended.
        if (host.actionModePopup != null) host.window.decorView.removeCallbacks(host.showActionModePopup)
        if (host.actionModeView != null) {
            host.fadeAnimation?.cancel()
            // Any earlier fade is cancelled first, so two animators never drive the same view's
            // alpha. The new alpha-to-zero animation is kept in fadeAnimation so a later call can
            // cancel it.
            val animation = ViewCompat.animate(host.actionModeView!!)
            animation.alpha(0f)
            host.fadeAnimation = animation
            animation.setListener(FadeOutListener(2, this))
        }
        (host.appCallback as AppCompatCallback).onSupportActionModeFinished(host.actionMode)
        host.actionMode = null
        // Requests insets again and refreshes the host, because the space the action mode took is
        // now free.
        ViewCompat.requestApplyInsets(host.subDecor)
        host.refreshAfterActionMode()
    }

    companion object {
        /**
         * Counts how many rows are completely filled when itemCount items are laid out spanCount
         * per row. With spanCount at least 1, column is reset on every full row and ends below
         * spanCount, so the final check adds nothing. Example: 7 items with span 3 fill two rows
         * (columns 1,2,3 then 1,2,3) and leave column 1, so the result is 2.
         */
        @JvmStatic
        fun countWrappedRows(itemCount: Int, spanCount: Int): Int {
            var column = 0
            var rows = 0
            for (i in 0 until itemCount) {
                column++
                if (column == spanCount) {
                    rows++
                    column = 0
                } else if (column > spanCount) {
                    rows++
                    column = 1
                }
            }
            // Adds one only when the column left over plus one exceeds spanCount. For spanCount of
            // 1 or more, column ends in 0..spanCount-1, so this branch does not add a row.
            return if (column + 1 > spanCount) rows + 1 else rows
        }

        // Looks for a session token in the response's "token"/"jwt" fields, then inside "providerData".
        private fun findToken(src: ApiResponse): String? {
            try {
                // getDeclaredField only sees fields declared on the response's own class, not
                // inherited ones. A missing field is skipped, and an empty string counts as no
                // token.
                try { val f = src.javaClass.getDeclaredField("token"); f.isAccessible = true; val t = f.get(src); if (t is String && t.isNotEmpty()) return t } catch (ignored: NoSuchFieldException) {}
                try { val f = src.javaClass.getDeclaredField("jwt"); f.isAccessible = true; val j = f.get(src); if (j is String && j.isNotEmpty()) return j } catch (ignored: NoSuchFieldException) {}
                try {
                    // Reached only when neither top-level field gave a token. A providerData field
                    // that exists but holds null ends the search with null.
                    val f: Field = src.javaClass.getDeclaredField("providerData"); f.isAccessible = true
                    val pd = f.get(src)
                    // Map keys are checked token first, then jwt. Both must be non-empty strings.
                    if (pd == null) return null
                    if (pd is Map<*, *>) {
                        val tk: Any? = pd["token"]
                        if (pd.containsKey("token") && tk is String && tk.isNotEmpty()) return tk
                        val jw: Any? = pd["jwt"]
                        if (pd.containsKey("jwt") && jw is String && jw.isNotEmpty()) return jw
                        return null
                    }
                    // providerData is a plain object: read its fields reflectively.
                    try { val t = pd.javaClass.getDeclaredField("token"); t.isAccessible = true; val tv = t.get(pd); if (tv is String && tv.isNotEmpty()) return tv } catch (ignored: NoSuchFieldException) {}
                    // A missing jwt field here throws NoSuchFieldException, which the enclosing
                    // catch absorbs. The method then falls through to return null.
                    val j = pd.javaClass.getDeclaredField("jwt"); j.isAccessible = true; val jv = j.get(pd); if (jv is String && jv.isNotEmpty()) return jv
                } catch (ignored: NoSuchFieldException) {}
            } catch (ignored: Exception) {}
            return null
        }

        // Reads the profile-completed flag from "providerData", which may be a Map or a plain object.
        // A Boolean is returned as is; a String counts as true when it is "true" or "1".
        private fun providerProfileFlag(src: ApiResponse): Boolean {
            try {
                // Any reflection failure other than a missing field, such as an access error,
                // reaches the outer catch and yields false.
                val f: Field = src.javaClass.getDeclaredField("providerData"); f.isAccessible = true
                val pd = f.get(src)
                if (pd == null) return false
                if (pd is Map<*, *>) {
                    // The first key that is present decides a Boolean outcome. Example:
                    // profile_completed mapped to false returns false at once, even if a later key
                    // holds true. A string other than true or 1 moves on to the next key.
                    val keys = arrayOf("profile_completed", "profileCompleted", "hasProfile", "profileComplete")
                    for (k in keys) {
                        if (pd.containsKey(k)) {
                            val v: Any? = pd[k]
                            // A Boolean is returned as soon as it is found, whether true or false.
                            // A key present with another type lets the loop go on.
                            if (v is Boolean) return v
                            if (v is String) { val s = v.trim().lowercase(); if ("true" == s || "1" == s) return true }
                        }
                    }
                    return false
                }
                // The object path also checks isProfileCompleted, which the map path does not
                // list. Each missing field is skipped one at a time.
                val keys = arrayOf("profile_completed", "profileCompleted", "hasProfile", "profileComplete", "isProfileCompleted")
                for (k in keys) {
                    try {
                        val fld = pd.javaClass.getDeclaredField(k); fld.isAccessible = true
                        val v = fld.get(pd)
                        if (v is Boolean) return v
                        if (v is String) { val s = v.trim().lowercase(); if ("true" == s) return true; if ("1" == s) return true }
                    } catch (ignored: NoSuchFieldException) {}
                }
                return false
            } catch (ignored: Exception) {}
            return false
        }

        // Checks the response's own profile fields first, then falls back to providerData.
        private fun readProfileFlag(src: ApiResponse): Boolean {
            try {
                val keys = arrayOf("profile_completed", "profileCompleted", "profileComplete", "hasProfile", "isProfileCompleted")
                for (k in keys) {
                    try {
                        // Same rule as providerData: the first matching Boolean field decides. A
                        // string counts only when it trims and lowercases to true or 1. Example: "
                        // TRUE " returns true.
                        val fi = src.javaClass.getDeclaredField(k); fi.isAccessible = true
                        val v = fi.get(src)
                        if (v is Boolean) return v
                        if (v is String) { val s = v.trim().lowercase(); if ("true" == s || "1" == s) return true }
                    } catch (ignored: NoSuchFieldException) {}
                }
                // Reached only when no top-level field settled the value. An exception thrown
                // while reading a top-level field skips this fallback and returns false.
                return providerProfileFlag(src)
            } catch (ignored: Exception) {}
            return false
        }
    }

    fun setPostAnimationInfo(key: ViewHolder, value: ItemHolderInfo) {
        @Suppress("UNCHECKED_CAST") val map = target as SimpleArrayMap<ViewHolder, HolderRecord>
        // Reuses the existing record or stores a new one from HolderRecord.obtain; flag 8 tells
        // popLayoutInfo that post-layout info is present.
        val record = map.get(key) ?: HolderRecord.obtain().also { map.put(key, it) }
        // Replaces any post-layout info already stored. Other flag bits on the record stay as they
        // were.
        record.postInfo = value
        record.flags = record.flags or 8
    }

    // Grows the position array so that `position` is a valid index; new slots hold -1.
    fun ensureCapacity(position: Int) {
        // Target must be an IntArray or null here. The array is indexed by item position, and -1
        // marks an empty slot.
        val cur = target as IntArray?
        if (cur == null) { target = IntArray(maxOf(position, 10) + 1).also { it.fill(-1) } } else if (position >= cur.size) {
            // Doubles the length until position fits. Example: 11 slots and position 30 grow to 22
            // and then 44.
            var len = cur.size; while (len <= position) len *= 2
            // copyOf pads the new tail with zeros, so the tail is refilled with -1 to keep the
            // empty-slot rule.
            target = cur.copyOf(len).also { it.fill(-1, cur.size, it.size) }
        }
    }

    override fun bindArgs(statement: SqlStatement) {
        // Null bind arguments mean the query has no parameters, so nothing is bound.
        val bindArgs = payload as Array<Any?>? ?: return
        // SQLite bind positions start at 1, so element i goes to index i + 1. Example:
        // arrayOf("a", 5) binds "a" at 1 and 5L at 2.
        bindArgs.forEachIndexed { i, value ->
            val index = i + 1
            // Every integral type widens to a long and Float widens to a double. Booleans are
            // stored as 1 or 0. Any other type throws before later arguments are bound, so earlier
            // bindings stay on the statement.
            when (value) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(value, index)
                is Float -> statement.bindDouble(value.toDouble(), index)
                is Double -> statement.bindDouble(value, index)
                is Long -> statement.bindLong(index, value)
                is Int -> statement.bindLong(index, value.toLong())
                is Short -> statement.bindLong(index, value.toLong())
                is Byte -> statement.bindLong(index, value.toLong())
                is String -> statement.bindString(index, value)
                is Boolean -> statement.bindLong(index, if (value) 1L else 0L)
                else -> throw IllegalArgumentException(
                    "Cannot bind $value at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                )
            }
        }
    }

    // Scans children from start towards end: returns the first one matching the preferred flags,
    // otherwise the last one matching the secondary flags.
    fun searchFocusableView(start: Int, end: Int, preferredFlags: Int, secondaryFlags: Int): View? {
        // start is inclusive and end exclusive. The walk goes downward when end is below start and
        // returns null when they are equal. A zero flag set skips that check.
        val lm = target as BoundsCallback
        // Parent bounds are read once, since they do not change during the scan. Child bounds are
        // read per child.
        val parentStart = lm.parentStart()
        val parentEnd = lm.parentEnd()
        // The direction comes from the order of start and end. Example: start 5, end -1 walks 5,
        // 4, ..., 0.
        val step = if (end > start) 1 else -1
        var fallback: View? = null
        var i = start
        while (i != end) {
            // Every index in the range is expected to have a child. A null child throws.
            val child = lm.getChildAt(i)!!
            val childStart = lm.childStart(child)
            val childEnd = lm.childEnd(child)
            // The single scratch BoundCheckFlags from payload is overwritten for each child. Its
            // flags are switched between the two sets before each matches call.
            val bounds = payload as BoundCheckFlags
            bounds.parentStart = parentStart
            bounds.parentEnd = parentEnd
            bounds.childStart = childStart
            bounds.childEnd = childEnd
            if (preferredFlags != 0) {
                bounds.flags = preferredFlags
                // A preferred match ends the scan at once with the first such child.
                if (bounds.matches()) return child
            }
            if (secondaryFlags != 0) {
                bounds.flags = secondaryFlags
                // Overwritten on each secondary match, so the fallback is the last match in scan
                // order, not the first.
                if (bounds.matches()) fallback = child
            }
            i += step
        }
        // Null when no child matched the preferred flags and none matched the secondary ones, or
        // when the range was empty.
        return fallback
    }

    /**
     * Target must be a SparseIntArray, as set by the single-argument constructor for kinds other
     * than 4 and 5. Payload is left untouched.
     */
    fun clearSpanIndices() {
        (target as SparseIntArray).clear()
    }

    /**
     * Shares the scratch flags with searchFocusableView. This call overwrites all four bounds and
     * the flag set that search left behind.
     */
    fun isFullyWithinParent(child: View): Boolean {
        val lm = target as BoundsCallback
        val parentStart = lm.parentStart()
        val parentEnd = lm.parentEnd()
        val childStart = lm.childStart(child)
        val childEnd = lm.childEnd(child)
        val bounds = payload as BoundCheckFlags
        bounds.parentStart = parentStart
        bounds.parentEnd = parentEnd
        bounds.childStart = childStart
        bounds.childEnd = childEnd
        // A fixed flag set is used for the full-containment test instead of one passed in by the
        // caller.
        bounds.flags = 24579
        return bounds.matches()
    }

    // Shifts stored positions right to make room for inserted items and moves span items along.
    fun onItemsInserted(positionStart: Int, itemCount: Int) {
        // A null array, or an insert at or past its end, leaves the positions unchanged. Span
        // items are not shifted in that case either.
        val cur = target as IntArray?
        if (cur == null || positionStart >= cur.size) return
        val end = positionStart + itemCount
        // Growing to end guarantees that size - end is at least 1, so the copy length below cannot
        // be negative.
        ensureCapacity(end)
        // Read again because ensureCapacity may have put a new, larger array in target.
        val src = target as IntArray
        // Moves every slot from positionStart right by itemCount, and entries pushed past the end
        // are lost. Example: size 11, insert 3 at 2 copies slots 2..7 to 5..10.
        System.arraycopy(src, positionStart, src, end, src.size - positionStart - itemCount)
        // The opened gap has no stored value yet, so it is marked empty with -1.
        src.fill(-1, positionStart, end)
        @Suppress("UNCHECKED_CAST") val layouts = payload as ArrayList<SpanItem>? ?: return
        // Items at or after the insert point shift by itemCount. Items before it keep their
        // position.
        for (index in layouts.indices.reversed()) {
            val row = layouts[index]
            if (row.position >= positionStart) row.position += itemCount
        }
    }

    // Shifts stored positions left over removed items; span items inside the removed range are dropped.
    fun onItemsRemoved(positionStart: Int, itemCount: Int) {
        // Same early exit as insertion: no array, or a start at or past its end, leaves both the
        // positions and the span items unchanged.
        val cur = target as IntArray?
        if (cur == null || positionStart >= cur.size) return
        val end = positionStart + itemCount
        // Growing to end keeps size - end non-negative for the copy below.
        ensureCapacity(end)
        val src = target as IntArray
        // Pulls slots from end left onto positionStart. Example: size 11, remove 3 at 2 copies
        // slots 5..10 to 2..7.
        System.arraycopy(src, end, src, positionStart, src.size - positionStart - itemCount)
        // The last itemCount slots now hold stale copies, so they are reset to -1.
        src.fill(-1, src.size - itemCount, src.size)
        @Suppress("UNCHECKED_CAST") val layouts = payload as ArrayList<SpanItem>? ?: return
        // Walks backwards so that removeAt does not shift entries that have not been visited yet.
        for (index in layouts.indices.reversed()) {
            val row = layouts[index]
            if (row.position >= positionStart) {
                // Items inside [positionStart, end) are dropped. Items after the range move back
                // by itemCount.
                if (row.position < end) layouts.removeAt(index)
                else row.position -= itemCount
            }
        }
    }

    /**
     * Returns the query given to the String constructors. Target must hold a String.
     */
    override fun getQuery(): String = target as String

    // Reads one ConstraintSet element and stores it under its id.
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        // Only the first id attribute counts, because the outer loop breaks after handling it. An
        // element with no id attribute consumes nothing from the parser and stores nothing.
        val set = ConstraintSetData()
        for (i in 0 until parser.attributeCount) {
            val attrName = parser.getAttributeName(i)
            if ("id" == attrName) {
                val valueString = parser.getAttributeValue(i)
                var id: Int
                // A value with a slash is resolved by the name after the slash, as an id resource
                // in this app's package.
                if (valueString.contains("/")) {
                    val idString = valueString.substring(valueString.indexOf('/') + 1)
                    id = context.resources.getIdentifier(idString, "id", context.packageName)
                } else {
                    id = -1
                }
                // A value without a slash drops its first character and parses the rest as an
                // integer. Example: "@42" gives 42. Text that is not a number throws
                // NumberFormatException.
                if (id == -1 && valueString.length > 1) {
                    id = valueString.substring(1).toInt()
                }
                try {
                    // Parsing continues from the parser's current event on the same parser. When
                    // this returns, the caller's parser sits at the closing ConstraintSet tag or
                    // at the end of the document.
                    var eventType = parser.eventType
                    var current: ConstraintEntry? = null
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_DOCUMENT -> {
                                parser.name
                            }
                            XmlPullParser.START_TAG -> {
                                val tagName = parser.name!!
                                when (tagName) {
                                    "Constraint" -> {
                                        // Constraint, Barrier and Guideline each open a new
                                        // current entry. Entries are built the same way, except
                                        // that Barrier sets helperType 1 and Guideline sets
                                        // isGuideline.
                                        current = ConstraintSetData.fromAttributes(context, Xml.asAttributeSet(parser))
                                    }
                                    "Barrier" -> {
                                        current = ConstraintSetData.fromAttributes(context, Xml.asAttributeSet(parser))
                                        current.layout.helperType = 1
                                    }
                                    "Guideline" -> {
                                        current = ConstraintSetData.fromAttributes(context, Xml.asAttributeSet(parser))
                                        current.layout.isGuideline = true
                                    }
                                    "Transform" -> {
                                        // Transform, PropertySet, Layout, CustomAttribute and
                                        // Motion only add to the open entry. Outside one they
                                        // throw, and the message includes the line number.
                                        if (current == null) throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                        current.transform.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "PropertySet" -> {
                                        if (current == null) throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                        current.propertySet.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "Layout" -> {
                                        if (current == null) throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                        current.layout.load(context, Xml.asAttributeSet(parser))
                                    }
                                    "CustomAttribute" -> {
                                        if (current == null) throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                        // Custom attributes go into the open entry's own
                                        // customAttributes collection.
                                        CustomAttributeParser.parse(context, parser, current.customAttributes)
                                    }
                                    "Motion" -> {
                                        if (current == null) throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                        current.motion.load(context, Xml.asAttributeSet(parser))
                                    }
                                    else -> {
                                    }
                                }
                            }
                            XmlPullParser.END_TAG -> {
                                val n = parser.name!!
                                // The end of the enclosing ConstraintSet stops the loop, so tags
                                // after it are left for the caller.
                                if ("ConstraintSet" == n) break
                                // A closing Constraint, Barrier or Guideline tag, in any letter
                                // case, stores the entry under its viewId and clears current.
                                if (n.equals("Constraint", ignoreCase = true) || n.equals("Barrier", ignoreCase = true) || n.equals("Guideline", ignoreCase = true)) {
                                    // Entries are keyed by the viewId read from their attributes,
                                    // not by order. A later entry with the same viewId replaces
                                    // the earlier one. A closing tag with no open entry throws.
                                    set.constraints.put(current!!.viewId, current)
                                    current = null
                                }
                            }
                        }
                        // Advances only after the event has been handled, so the starting event is
                        // processed too.
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    // A malformed document is logged, not rethrown. The entries parsed so far are
                    // still stored below.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Payload must be a SparseArray of sets. An existing set under the same id is
                // replaced.
                @Suppress("UNCHECKED_CAST") val map = payload as SparseArray<ConstraintSetData>
                map.put(id, set)
                break
            }
        }
    }

    /**
     * OkHttp calls this off the main thread, so the UI reaction is posted to the activity's main
     * handler as a DialogRunnable. The number passed identifies the screen, and unknown kinds fall
     * to the reset-password screen.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            7 -> (payload as EmailLoginActivity).mainHandler.post(DialogRunnable(14, this))
            8 -> (payload as EmailOtpActivity).mainHandler.post(DialogRunnable(17, this))
            9 -> (payload as EmailRegisterActivity).mainHandler.post(DialogRunnable(18, this))
            10 -> (payload as ForgotPasswordRequestActivity).mainHandler.post(DialogRunnable(19, this))
            else -> (payload as ResetPasswordActivity).mainHandler.post(DialogRunnable(21, this))
        }
    }

    /**
     * Kind 11 is the phone-number request and every other kind is code verification. Each branch
     * first re-enables the button that started the request.
     */
    override fun onResponse(call: retrofit2.Call<ApiResponse>, response: Response<ApiResponse>) {
        when (kind) {
            11 -> {
                val activity = payload as PhoneLoginActivity
                activity.sendCodeButton.isEnabled = true
                if (response.isSuccessful && response.body() != null) {
                    val api = response.body()!!
                    if (api.success) {
                        // The request time is stored, and a two-minute (120000 ms) resend
                        // countdown starts before the verification screen opens.
                        Prefs.setLastPhoneRequestTime(activity, System.currentTimeMillis())
                        activity.startResendCountdown(120000L)
                        val intent = Intent(activity, VerifyCodeActivity::class.java)
                        // The phone number from target is passed on. for_result tells
                        // VerifyCodeActivity to report back through request code 1001.
                        intent.putExtra("phone", target as String?)
                        intent.putExtra("for_result", true)
                        activity.startActivityForResult(intent, 1001)
                    } else {
                        // A failed API result shows the server message on the phone field and
                        // moves focus there so the user can correct it.
                        activity.phoneInput.error = api.message
                        activity.phoneInput.requestFocus()
                    }
                } else {
                    // Defaults to the generic send error and replaces it with the raw error body
                    // when one can be read. A read failure keeps the default.
                    var err = activity.getString(R.string.error_send_code)
                    try { if (response.errorBody() != null) err = response.errorBody()!!.string() } catch (ig: Exception) { /* leave default */ }
                    activity.phoneInput.error = err
                    activity.phoneInput.requestFocus()
                }
            }
            else -> {
                val activity = payload as VerifyCodeActivity
                activity.verifyButton.isEnabled = true
                if (response.isSuccessful && response.body() != null) {
                    val api = response.body()!!
                    if (api.success) {
                        // Looked up reflectively, because the token may sit at the top level or
                        // inside providerData.
                        var tokenFound: String? = findToken(api)
                        // Strip a "Bearer " prefix and surrounding quotes.
                        if (tokenFound != null) {
                            // Example: ' Bearer "abc" ' trims, drops the prefix and then the
                            // quotes, giving abc. The prefix check ignores letter case.
                            var token = tokenFound.trim()
                            if (token.lowercase().startsWith("bearer ")) token = token.substring(7).trim()
                            if (token.startsWith("\"") && token.endsWith("\"") && token.length > 1) token = token.substring(1, token.length - 1)
                            tokenFound = token
                        }
                        // Read before any save, so a response without a token can fall back to the
                        // token already stored.
                        var existingJwt: String? = Prefs.getJwtToken(activity)
                        val contact = target as String?
                        if (tokenFound != null && tokenFound.isNotEmpty()) {
                            try {
                                // Stores the new token in both preference stores. The user id is
                                // the contact from target, or the activity's phone when the
                                // contact is empty. Failures here are swallowed.
                                Prefs.setJwtToken(activity, tokenFound)
                                Prefs.setLoggedIn(activity, true)
                                PreferencesUtil.savePhoneToken(activity, tokenFound)
                                PreferencesUtil.saveDefaultToken(activity, tokenFound)
                                PreferencesUtil.saveProvider(activity, "phone")
                                if (contact != null && contact.isNotEmpty()) PreferencesUtil.saveUserId(activity, contact) else PreferencesUtil.saveUserId(activity, activity.phone)
                            } catch (ig: Throwable) { /* non-critical */ }
                            // Re-read so existingJwt reflects what was just saved.
                            existingJwt = Prefs.getJwtToken(activity)
                        }
                        // Fall back to the stored token when the response carried none.
                        val token2 = if (tokenFound == null || tokenFound.isEmpty()) existingJwt else tokenFound

                        // The backend flag alone can mark the profile as complete.
                        val backendIndicatesCompleted = readProfileFlag(api)

                        // The local flag only counts when the stored user matches this contact.
                        var localUserId: String? = null
                        var localProfileFlag = false
                        try {
                            localUserId = PreferencesUtil.getUserId(activity)
                            localProfileFlag = PreferencesUtil.isProfileCompleted(activity)
                        } catch (ig: Throwable) {
                            localProfileFlag = false
                        }
                        // The stored id is normalized and then compared with the contact as it is.
                        // A missing stored id never matches.
                        val normalizedLocal = VerifyCodeActivity.normalizeContact(localUserId)
                        val isSamePhone = normalizedLocal != null && normalizedLocal == contact
                        // Example: backend false, local flag true, stored id matching the contact
                        // gives true. The same flags with a different stored id give false.
                        var profileCompleted = backendIndicatesCompleted || (localProfileFlag && isSamePhone)

                        // Writes the chosen token again, which also covers the case where only the
                        // stored token was available.
                        if (token2 != null && token2.isNotEmpty()) {
                            try {
                                PreferencesUtil.savePhoneToken(activity, token2)
                                PreferencesUtil.saveDefaultToken(activity, token2)
                                Prefs.setJwtToken(activity, token2)
                                Prefs.setLoggedIn(activity, true)
                            } catch (ignored: Throwable) { /* non-fatal */ }
                        }
                        // The backend flag is persisted together with the contact, so a later
                        // login on this device can use the local flag.
                        if (backendIndicatesCompleted) {
                            try {
                                if (contact != null && contact.isNotEmpty()) PreferencesUtil.saveUserId(activity, contact)
                                PreferencesUtil.setProfileCompleted(activity, true)
                            } catch (ignored: Throwable) { /* non-fatal */ }
                            profileCompleted = true
                        }
                        // Navigate based on the profile_completed flag
                        if (activity.forResult) {
                            // The result intent carries jwt only when a token exists, the phone as
                            // contact or activity.phone, and the profile flag. It is set before
                            // navigating, so the caller receives it when this activity finishes.
                            val out = Intent()
                            if (token2 != null && token2.isNotEmpty()) out.putExtra("jwt", token2)
                            out.putExtra("phone", if (contact != null && contact.isNotEmpty()) contact else activity.phone)
                            out.putExtra("profile_completed", profileCompleted)
                            activity.setResult(Activity.RESULT_OK, out)
                            if (profileCompleted) {
                                // Profile complete: open the main screen directly
                                val dash = Intent(activity, MainActivity::class.java)
                                // NEW_TASK with CLEAR_TASK replaces the whole back stack, so back
                                // does not return to the login screens.
                                dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                // If the main screen cannot be resolved, the login screen opens
                                // instead with the same stack-clearing flags.
                                try { activity.startActivity(dash) } catch (ex: ActivityNotFoundException) { val fallback = Intent(activity, LoginActivity::class.java); fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK); activity.startActivity(fallback) }
                                // Finishes in every path, so the verification screen never stays
                                // on the stack.
                                activity.finish()
                            } else {
                                // Profile incomplete: remember user and provider
                                try {
                                    // An incomplete profile stores the contact, the phone provider
                                    // and a false flag before the profile form opens.
                                    if (contact != null && contact.isNotEmpty()) PreferencesUtil.saveUserId(activity, contact)
                                    PreferencesUtil.saveProvider(activity, "phone")
                                    PreferencesUtil.setProfileCompleted(activity, false)
                                } catch (ex: Exception) { /* non-fatal */ }

                                // Start CompleteProfileActivity so the user can complete the profile
                                val prof = Intent(activity, CompleteProfileActivity::class.java)
                                // The profile form also starts a fresh task. It receives the user
                                // id, falling back to activity.phone, and the provider phone.
                                prof.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                prof.putExtra("user_id", if (contact == null || contact.isEmpty()) activity.phone else contact)
                                prof.putExtra("provider", "phone")
                                try { activity.startActivity(prof) } catch (ex: ActivityNotFoundException) { val fallback = Intent(activity, LoginActivity::class.java); fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK); activity.startActivity(fallback) }
                                activity.finish()
                            }
                        } else {
                            // Without for_result the navigation is the same as above, but no
                            // activity result is set.
                            if (profileCompleted) {
                                // Profile complete: open the main screen directly
                                val dash = Intent(activity, MainActivity::class.java)
                                dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                try { activity.startActivity(dash) } catch (ex: ActivityNotFoundException) { val fallback = Intent(activity, LoginActivity::class.java); fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK); activity.startActivity(fallback) }
                                activity.finish()
                            } else {
                                // Profile incomplete: remember user and provider
                                try {
                                    if (contact != null && contact.isNotEmpty()) PreferencesUtil.saveUserId(activity, contact)
                                    PreferencesUtil.saveProvider(activity, "phone")
                                    PreferencesUtil.setProfileCompleted(activity, false)
                                } catch (ex: Exception) { /* non-fatal */ }
                                // Start CompleteProfileActivity so the user can complete the profile
                                val prof = Intent(activity, CompleteProfileActivity::class.java)
                                prof.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                prof.putExtra("user_id", if (contact == null || contact.isEmpty()) activity.phone else contact)
                                prof.putExtra("provider", "phone")
                                try { activity.startActivity(prof) } catch (ex: ActivityNotFoundException) { val fallback = Intent(activity, LoginActivity::class.java); fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK); activity.startActivity(fallback) }
                                activity.finish()
                            }
                        }
                    } else {
                        // A failed API result shows the server message, or the invalid-code text
                        // when the message is null.
                        activity.codeInput.error = if (api.message != null) api.message else activity.getString(R.string.error_invalid_code)
                        activity.codeInput.requestFocus()
                    }
                } else {
                    // A non-success HTTP status or an empty body always shows the invalid-code
                    // text. The error body is not read here.
                    activity.codeInput.error = activity.getString(R.string.error_invalid_code)
                    activity.codeInput.requestFocus()
                }
            }
        }
    }

    // Takes the pre- or post-layout info (flag 4 or 8) out of the record; drops the record once both are gone.
    fun popLayoutInfo(key: ViewHolder, flag: Int): ItemHolderInfo? {
        // Flag 4 selects the pre-layout info and flag 8 the post-layout info. Any other flag
        // throws IllegalArgumentException once the record is found with that bit set.
        @Suppress("UNCHECKED_CAST") val map = target as SimpleArrayMap<ViewHolder, HolderRecord>
        // A missing holder, or a record without the requested bit, returns null and changes
        // nothing.
        val index = map.indexOfKey(key); if (index < 0) return null
        val record = map.valueAt(index) ?: return null
        if ((record.flags and flag) == 0) return null
        // The requested bit is cleared before reading, so the same info cannot be popped twice.
        val finalFlags = record.flags and flag.inv()
        record.flags = finalFlags
        val returnValue = if (flag == 4) record.preInfo else {
            if (flag != 8) throw IllegalArgumentException("Must provide flag PRE or POST")
            record.postInfo
        }
        // The record is dropped once neither bit 4 nor bit 8 is left (0xC is 4 or 8), even if
        // other bits remain. Example: flags 12, pop 4 leaves 8 and the record stays; then pop 8
        // leaves 0 and it is removed.
        if ((finalFlags and 0xC) == 0) {
            map.removeAt(index)
            record.flags = 0; record.preInfo = null; record.postInfo = null
            // Fields are cleared before the record goes back to the pool, so a reused record
            // starts empty. The returned info was captured before the clear.
            HolderRecord.pool.release(record)
        }
        return returnValue
    }

    /**
     * Payload holds the view's original padding and target the sheet state. The view's current
     * padding is kept for every side the behavior does not manage.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val initialPadding = payload as InitialPadding
        val start = initialPadding.start
        val state = target as SheetInsetsState
        // 7 = system bars, 32 = mandatory system gestures
        val systemBars = insets.getInsets(7)
        val gestureInsets = insets.getInsets(32)
        val behavior = state.behavior as BottomSheetBehavior<*>
        // The top system-bar inset is always handed to the behavior, whatever the padding
        // settings.
        behavior.insetTop = systemBars.top
        val isRtl = LayoutDirectionUtil.isLayoutRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val paddingBottomInsets = behavior.paddingBottomSystemWindowInsets
        // Bottom padding becomes the system-window bottom inset plus the original bottom padding.
        // Example: inset 48 and original 16 give 64.
        if (paddingBottomInsets) {
            behavior.insetBottom = insets.systemWindowInsetBottom
            paddingBottom = behavior.insetBottom + initialPadding.bottom
        }
        val end = initialPadding.end
        if (behavior.paddingLeftSystemWindowInsets) {
            // In RTL the left side uses the original end padding. Example: LTR, start 16, system
            // bar left 24 gives left padding 40.
            paddingLeft = (if (isRtl) end else start) + systemBars.left
        }
        if (behavior.paddingRightSystemWindowInsets) {
            // The mirror of the left rule: LTR puts the original end padding on the right, and RTL
            // puts the start padding there.
            paddingRight = (if (!isRtl) end else start) + systemBars.right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var isMarginSet = false
        // Each margin is written only when it differs from the inset, which keeps isMarginSet
        // false when nothing changed.
        if (behavior.marginLeftSystemWindowInsets && layoutParams.leftMargin != systemBars.left) {
            layoutParams.leftMargin = systemBars.left
            isMarginSet = true
        }
        if (behavior.marginRightSystemWindowInsets && layoutParams.rightMargin != systemBars.right) {
            layoutParams.rightMargin = systemBars.right
            isMarginSet = true
        }
        if (behavior.marginTopSystemWindowInsets && layoutParams.topMargin != systemBars.top) {
            layoutParams.topMargin = systemBars.top
            isMarginSet = true
        }
        // Layout params are reassigned only after a real change, which avoids a layout request on
        // every insets pass.
        if (isMarginSet) view.layoutParams = layoutParams
        // Top padding is left as it is. Only the left, right and bottom padding follow the insets.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val handleGestureInsets = state.handleGestureInsets
        // The gesture inset is used only when the state asks for it.
        if (handleGestureInsets) behavior.gestureInsetBottom = gestureInsets.bottom
        // Peek height depends on the bottom insets, so it is recomputed only when one of them was
        // just set.
        if (paddingBottomInsets || handleGestureInsets) behavior.updatePeekHeight()
        // The insets are returned unchanged, so child views still receive them.
        return insets
    }

    /**
     * Clears only bit 1 of the record. The pre/post bits and their info stay, and a missing holder
     * is ignored.
     */
    fun clearPendingFlag(key: ViewHolder) {
        @Suppress("UNCHECKED_CAST") val map = target as SimpleArrayMap<ViewHolder, HolderRecord>
        val record = map.get(key) ?: return
        record.flags = record.flags and 1.inv()
    }

    // Marks the holder deleted in the long-keyed array and recycles its record.
    fun removeViewHolder(key: ViewHolder) {
        // Payload holds the long-keyed holder array. It is scanned from the last slot for the same
        // instance, compared by identity, not equals.
        val holders = payload as LongKeyedArray<*>
        var index = holders.size() - 1
        while (index >= 0) {
            if (key === holders.valueAt(index)) {
                // Deletion is lazy. The slot gets the DELETED marker and garbage is set, so the
                // array can compact later instead of shifting entries now.
                if (holders.values[index] !== ArrayMarkers.DELETED) {
                    holders.values[index] = ArrayMarkers.DELETED
                    holders.garbage = true
                }
                // Stops at the first match from the end, so only one slot is marked even if the
                // holder appears more than once.
                break
            }
            index--
        }
        @Suppress("UNCHECKED_CAST") val map = target as SimpleArrayMap<ViewHolder, HolderRecord>
        // Both structures are updated. The record is removed from the map even if the holder was
        // not found in the array.
        val record = map.remove(key) ?: return
        record.flags = 0; record.preInfo = null; record.postInfo = null
        // Reset before release, as in popLayoutInfo, so pooled records carry no stale info.
        HolderRecord.pool.release(record)
    }

    /**
     * A transport failure re-enables the button of the matching screen and shows the network error
     * on its input field. Kind 11 is the phone screen and any other kind is code verification.
     */
    override fun onFailure(call: retrofit2.Call<ApiResponse>, t: Throwable) {
        when (kind) {
            11 -> {
                val activity = payload as PhoneLoginActivity
                activity.sendCodeButton.isEnabled = true
                activity.phoneInput.error = activity.getString(R.string.error_network)
                activity.phoneInput.requestFocus()
            }
            else -> {
                val activity = payload as VerifyCodeActivity
                activity.verifyButton.isEnabled = true
                activity.codeInput.error = activity.getString(R.string.error_network)
                activity.codeInput.requestFocus()
            }
        }
    }

    /**
     * The body is read here on OkHttp's thread, and a read failure leaves an empty string. Only
     * the string and the response are posted to the main handler inside a LoginResponseTask, with
     * a trailing mode from 0 to 4.
     */
    override fun onResponse(call: Call, resp: okhttp3.Response) {
        when (kind) {
            7 -> {
                var reqStr = ""
                // Kinds 7 and 10 pass target before the body string. Kinds 8, 9 and the else
                // branch pass the body first. LoginResponseTask relies on this order for each
                // mode.
                try { if (resp.body != null) reqStr = resp.body!!.string() } catch (e: Exception) { /* ignore */ }
                resp.code
                (payload as EmailLoginActivity).mainHandler.post(LoginResponseTask(this, resp, target as String?, reqStr, 0))
            }
            // Email OTP screen, mode 1. The body string comes before the contact in target.
            8 -> {
                var respStr = ""
                try { if (resp.body != null) respStr = resp.body!!.string() } catch (e: Exception) { /* use fallback */ }
                (payload as EmailOtpActivity).mainHandler.post(LoginResponseTask(this, resp, respStr, target as String?, 1))
            }
            // Registration screen, mode 2. The argument order matches kind 8.
            9 -> {
                var respStr = ""
                try { if (resp.body != null) respStr = resp.body!!.string() } catch (e: Exception) { /* */ }
                (payload as EmailRegisterActivity).mainHandler.post(LoginResponseTask(this, resp, respStr, target as String?, 2))
            }
            // Forgot-password screen, mode 3. The argument order matches kind 7.
            10 -> {
                var reqStr = ""
                try { if (resp.body != null) reqStr = resp.body!!.string() } catch (e: Exception) { /* */ }
                (payload as ForgotPasswordRequestActivity).mainHandler.post(LoginResponseTask(this, resp, target as String?, reqStr, 3))
            }
            else -> {
                // Any other kind is treated as the reset-password screen, mode 4. Payload must
                // then be a ResetPasswordActivity.
                var respStr = ""
                try { if (resp.body != null) respStr = resp.body!!.string() } catch (e: Exception) { /* */ }
                (payload as ResetPasswordActivity).mainHandler.post(LoginResponseTask(this, resp, respStr, target as String?, 4))
            }
        }
    }
}
