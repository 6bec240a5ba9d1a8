/*
 * Dialog that lists the tab order and lets the user reorder rows by dragging. The starting order
 * comes from MyApplication.getTabOrder. The adapter and preferences are kept in fields because
 * OrderSaveClickListener reads them: mode 0 (OK) saves adapter.order and closes the dialog, while
 * mode 1 (Cancel) only closes it.
 */
package app.playback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.TabOrderAdapter;
import mp3.music.download.player.music.search.drag_recycler.SimpleItemTouchHelperCallback;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

public class InfoDialogFragment extends DialogFragment {

    /**
     * The OK listener writes through this field, so it must be set before that button is tapped.
     */
    public SharedPreferences prefs;
    public androidx.recyclerview.widget.ItemTouchHelper touchHelper;
    /**
     * OrderSaveClickListener reads adapter.order from here, so this must be the same adapter the
     * list displays.
     */
    public TabOrderAdapter adapter;

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View layout = inflater.inflate(
                R.layout.tab_order,
                container,
                false
        );
        // Fetched only on the first view creation; later recreations of the view reuse the same
        // preferences.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        final RecyclerView recyclerView = layout.findViewById(R.id.recycler_view_ordr);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Button button_ok = layout.findViewById(R.id.ok_button);
        // Mode 0 saves the current order and then dismisses; mode 1 dismisses without saving.
        button_ok.setOnClickListener(new OrderSaveClickListener(this, 0));
        Button cancelkok = layout.findViewById(R.id.cancel_button);
        cancelkok.setOnClickListener(new OrderSaveClickListener(this, 1));
        final int[] order = MyApplication.getTabOrder();
        // The fragment is passed in as well as the order, so the adapter can call back into this
        // dialog.
        adapter = new TabOrderAdapter(getActivity(), order, this);
        final SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(
                adapter
        );
        // The touch helper sends drag gestures to the callback, which forwards them to the adapter
        // so it can update its order.
        touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The adapter is attached last, after the layout manager and touch helper are in place.
        recyclerView.setAdapter(adapter);
        return layout;
    }
}
