/*
 * Rebuilds ColorPreference.SavedState from a parcel: the base state first, then the colour,
 * palette and column count in the order writeToParcel wrote them.
 */
package com.alrivel.colorpick;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new ColorPreference.SavedState[size];
   }

   @Override
   public final Object createFromParcel(Parcel in) {
      ColorPreference.SavedState saved = new ColorPreference.SavedState(in);
      saved.color = in.readInt();
      saved.presetColors = in.createIntArray();
      saved.columns = in.readInt();
      return saved;
   }
}
