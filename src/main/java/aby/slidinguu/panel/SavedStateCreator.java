/*
 * Rebuilds a sliding panel's saved state from a parcel, reading the panel state as an enum
 * constant name from the next string. A missing or unknown name leaves the state COLLAPSED.
 */
package aby.slidinguu.panel;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        SlidingUpPanelLayout.SavedState savedState = new SlidingUpPanelLayout.SavedState(parcel);

        savedState.panelState = PanelState.COLLAPSED;
        try {
            // valueOf throws for a null or unmatched name, and the catch below turns that into
            // COLLAPSED.
            savedState.panelState = Enum.valueOf(PanelState.class, parcel.readString());
        } catch (Exception e) {
            savedState.panelState = PanelState.COLLAPSED;
        }

        return savedState;
    }

    @Override
    public final Object[] newArray(int i) {
        return new SlidingUpPanelLayout.SavedState[i];
    }

}
