package app.ads;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Custom {@link com.google.android.material.floatingactionbutton.FloatingActionButton.OnVisibilityChangedListener} that makes the
 * view invisible on {@link #onHidden(FloatingActionButton)}.
 */
public final class InvisibleOnHideListener extends FloatingActionButton.OnVisibilityChangedListener {
  @Override
  public final void onHidden(FloatingActionButton fab) {
    // INVISIBLE rather than GONE keeps the button's layout space.
    super.onHidden(fab);
    fab.setVisibility(View.INVISIBLE);
  }
}
