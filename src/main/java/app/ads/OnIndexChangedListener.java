/*
 * Callback that receives a single int index when a change is reported.
 */
package app.ads;

public interface OnIndexChangedListener {
  void onIndexChanged(int index);
}
