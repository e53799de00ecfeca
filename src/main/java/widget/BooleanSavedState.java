/*
 * Saved view state that adds one boolean to the superclass state, written to the parcel as the int
 * 1 or 0.
 */
package widget;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import state.SavedStateCreator;

public final class BooleanSavedState extends AbsSavedState {
    public static final Parcelable.Creator<BooleanSavedState> CREATOR = new SavedStateCreator(8);
    public boolean enabled;

    public BooleanSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Reading must follow the superclass data in the same order writeToParcel uses; any stored
        // int other than 1 restores as false.
        this.enabled = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.enabled ? 1 : 0);
    }

    /**
     * Used when saving state; enabled starts false until the caller sets it before the parcel is
     * written.
     */
    public BooleanSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
