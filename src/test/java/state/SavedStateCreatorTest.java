package state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.AbsSavedState;

import app.belmeren.coordinator.CoordinatorSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import widget.BooleanSavedState;

@RunWith(RobolectricTestRunner.class)
public class SavedStateCreatorTest {
    static <T extends Parcelable> T roundTrip(T state) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(state, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(SavedStateCreatorTest.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    static BooleanSavedState flag(boolean enabled) {
        BooleanSavedState state = new BooleanSavedState(AbsSavedState.EMPTY_STATE);
        state.enabled = enabled;
        return state;
    }

    @Test
    public void statesSurviveAParcelThroughTheirCreator() {
        assertTrue(roundTrip(flag(true)).enabled);
        BooleanSavedState off = roundTrip(flag(false));
        assertFalse(off.enabled);
        assertSame(AbsSavedState.EMPTY_STATE, off.getSuperState());

        CoordinatorSavedState coordinator = new CoordinatorSavedState(flag(true));
        SparseArray<Parcelable> children = new SparseArray<>();
        children.put(7, flag(false));
        children.put(3, flag(true));
        coordinator.childStates = children;
        CoordinatorSavedState back = roundTrip(coordinator);
        assertTrue(((BooleanSavedState) back.getSuperState()).enabled);
        assertEquals(2, back.childStates.size());
        assertEquals(3, back.childStates.keyAt(0));
        assertTrue(((BooleanSavedState) back.childStates.get(3)).enabled);
        assertFalse(((BooleanSavedState) back.childStates.get(7)).enabled);

        // No child states are written as none and read back as an empty array.
        assertEquals(0, roundTrip(new CoordinatorSavedState(AbsSavedState.EMPTY_STATE)).childStates.size());
        assertEquals(3, BooleanSavedState.CREATOR.newArray(3).length);
        assertEquals(CoordinatorSavedState[].class, CoordinatorSavedState.CREATOR.newArray(1).getClass());
    }
}
