/*
 * Builds the saved states that parcels carry, choosing the class by kind; the one-argument create
 * passes on to the loader version.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

import app.belmeren.coordinator.CoordinatorSavedState;
import widget.BooleanSavedState;

/** CREATOR of the saved states: kind 8 BooleanSavedState, 9 CoordinatorSavedState. */
public final class SavedStateCreator<T> implements Parcelable.ClassLoaderCreator<T> {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel in) {
        // A null loader goes on to the saved state's constructor.
        return createFromParcel(in, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T createFromParcel(Parcel in, ClassLoader loader) {
        // Any kind other than 8 yields a CoordinatorSavedState, so kind 9 is never tested for.
        return (T) (kind == 8 ? new BooleanSavedState(in, loader) : new CoordinatorSavedState(in, loader));
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        // Picks the array type by the same test on kind as createFromParcel.
        return (T[]) (kind == 8 ? new BooleanSavedState[size] : new CoordinatorSavedState[size]);
    }
}
