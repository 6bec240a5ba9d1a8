/*
 * Opens the queue's action mode on a long press and selects the pressed row, unless a mode is
 * already open.
 */
package app.ui.queue;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppUtils;

public final class QueueItemLongClickListener implements AdapterView.OnItemLongClickListener {
  public final QueueFragment fragment;

  public QueueItemLongClickListener(QueueFragment f) {
    fragment = f;
  }

  @Override public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
      long id) {
    QueueFragment f = fragment;
    QueueViewModel vm = f.viewModel;
    // Returning false leaves the press unconsumed while a mode is open, so no second mode starts.
    if (vm.actionMode != null) return false;
    vm.actionMode =
        ((AppCompatActivity) f.getActivity()).startSupportActionMode(f.actionModeCallback);
    if (f.adapter != null) QueueFragment.toggleSelection(f, position);
    AppUtils.applyActionBarBackground(f.getActivity());
    return true;
  }
}
