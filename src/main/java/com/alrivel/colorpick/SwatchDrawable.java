/*
 * Layered drawable that tints its layers with a fixed colour and tints them again on every view
 * state change.
 */
package com.alrivel.colorpick;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class SwatchDrawable extends LayerDrawable {
   public final int color;

   public SwatchDrawable(Drawable[] layers, int color) {
      super(layers);
      this.color = color;
   }

   /**
    * Reporting itself as stateful makes the framework call onStateChange as the view's states
    * change.
    */
   @Override
   public final boolean isStateful() {
      return true;
   }

   // Darkens the swatch while it is pressed or focused
   @Override
   public final boolean onStateChange(int[] stateSet) {
      int i = 0;

      for(int count = stateSet.length; i < count; ++i) {
         int state = stateSet[i];
         // Either of these two state ids darkens the colour by scaling its HSV value by 0.7, so a
         // full-brightness colour drops from 1.0 to 0.7.
         if (state == 16842908 || state == 16842919) {
            float[] hsv = new float[3];
            int color = this.color;
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.7F;
            color = Color.HSVToColor(hsv);
            // SRC_ATOP paints the colour only over the layers' opaque pixels, which keeps the
            // swatch shape.
            this.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return super.onStateChange(stateSet);
         }
      }

      // When neither state is present, the colour goes back to its undarkened value.
      int color = this.color;
      this.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      return super.onStateChange(stateSet);
   }
}
