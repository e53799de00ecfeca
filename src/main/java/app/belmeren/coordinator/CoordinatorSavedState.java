/*
 * Parcels a sparse map from int keys to child Parcelables after the superclass state. It is
 * written as a count, a key array and a value array, and the Parcel constructor reads them back in
 * the same order.
 */
package app.belmeren.coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

import state.SavedStateCreator;

/**
 * Saved state holding the states of child views, keyed by int.
 */
public final class CoordinatorSavedState extends AbsSavedState {
  public static final Parcelable.Creator<CoordinatorSavedState> CREATOR = new SavedStateCreator(9);

  public SparseArray childStates;

  public CoordinatorSavedState(Parcel parcel, ClassLoader loader) {
    super(parcel, loader);
    int size = parcel.readInt();
    int[] keys = new int[size];
    parcel.readIntArray(keys);

    Parcelable[] states = parcel.readParcelableArray(loader);
    this.childStates = new SparseArray(size);

    for(int i = 0; i < size; i++) {
      // Keys were written in keyAt order, which is ascending, so append adds each one at the end.
      this.childStates.append(keys[i], states[i]);
    }
  }

  public CoordinatorSavedState(Parcelable superState) {
    super(superState);
  }

  @Override
	public final void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);

    // A null childStates is written as size 0 with empty arrays, so reading it back yields an
    // empty map rather than null.
    int size = this.childStates != null ? this.childStates.size() : 0;

    out.writeInt(size);

    int[] keys = new int[size];
    Parcelable[] states = new Parcelable[size];

    for(int i = 0; i < size; i++) {
      keys[i] = this.childStates.keyAt(i);
      states[i] = (Parcelable)this.childStates.valueAt(i);
    }

    out.writeIntArray(keys);
    out.writeParcelableArray(states, flags);
  }
}
