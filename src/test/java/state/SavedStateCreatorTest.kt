/*
 * Checks that BooleanSavedState and CoordinatorSavedState survive being written to a Parcel and
 * read back through their CREATOR, including the super state and the child states keyed by int.
 */
package state

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.AbsSavedState
import app.belmeren.coordinator.CoordinatorSavedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import widget.BooleanSavedState

@RunWith(RobolectricTestRunner::class)
class SavedStateCreatorTest {
    /**
     * writeParcelable records the class name, so reading looks up the CREATOR by that name with
     * the test's class loader; the data position is reset to 0 in between.
     */
    private fun <T : Parcelable> roundTrip(state: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(state, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable<T>(javaClass.classLoader)!!.also { parcel.recycle() }
    }

    private fun flag(enabled: Boolean) = BooleanSavedState(AbsSavedState.EMPTY_STATE).also { it.enabled = enabled }

    @Test
    fun statesSurviveAParcelThroughTheirCreator() {
        assertEquals(true, roundTrip(flag(true)).enabled)
        val off = roundTrip(flag(false))
        assertEquals(false, off.enabled)
        // The empty super state comes back as the same EMPTY_STATE object, not a copy.
        assertSame(AbsSavedState.EMPTY_STATE, off.superState)

        val coordinator = CoordinatorSavedState(flag(true))
        coordinator.childStates = SparseArray<Parcelable>().apply { put(7, flag(false)); put(3, flag(true)) }
        val back = roundTrip(coordinator)
        assertEquals(true, (back.superState as BooleanSavedState).enabled)
        // The children were put as 7 then 3 but come back in key order, because SparseArray keeps
        // its keys sorted.
        assertEquals(listOf(3 to true, 7 to false), (0 until back.childStates.size()).map {
            back.childStates.keyAt(it) to (back.childStates.valueAt(it) as BooleanSavedState).enabled
        })
        // Child states never set are written as none and read back as an empty array.
        assertEquals(0, roundTrip(CoordinatorSavedState(AbsSavedState.EMPTY_STATE)).childStates.size())
        // newArray makes an array typed CoordinatorSavedState rather than a plain Parcelable
        // array.
        assertEquals(CoordinatorSavedState::class.java, CoordinatorSavedState.CREATOR.newArray(1).javaClass.componentType)
    }
}
