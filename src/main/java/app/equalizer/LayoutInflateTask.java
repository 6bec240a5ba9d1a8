/*
 * Builds and shows the equalizer preset dialog: it takes the EqualizerActivity from the click
 * handler's target, gives up while the activity is finishing or the equalizer is off, then lists
 * activity.presets above a name field. Picking a row calls selectPreset with that row's position
 * and closes the dialog; Save passes the typed name to savePreset and shows a toast when that
 * returns false.
 */
package app.equalizer;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import aby.slidinguu.panel.ClickHandler;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.equalizer.EqualizerActivity;

/**
 * Posted by the equalizer's preset button (ClickHandler, default kind): shows the preset dialog,
 * the service's and the custom presets to choose from and a name to save the current levels under.
 */
public final class LayoutInflateTask implements Runnable {
    public final ClickHandler clickHandler;
    public final LayoutInflater inflater;

    public LayoutInflateTask(ClickHandler clickHandler, LayoutInflater inflater) {
        this.clickHandler = clickHandler;
        this.inflater = inflater;
    }

    @Override
    public void run() {
        final EqualizerActivity activity = (EqualizerActivity) clickHandler.target;
        // A posted runnable can run after the screen began finishing; no dialog is opened then.
        if (activity.isFinishing()) {
            return;
        }
        // Presets apply only while the equalizer is on.
        if (!activity.enabled) {
            Toast.makeText(activity, R.string.eq_off, Toast.LENGTH_SHORT).show();
            return;
        }
        // No parent here; the dialog hosts the view.
        View view = inflater.inflate(R.layout.dialog_eq_presets, null);
        ListView list = view.findViewById(R.id.eq_preset_list);
        final EditText name = view.findViewById(R.id.eq_preset_name);
        // Each row shows the preset's toString, and its position is the index passed to
        // selectPreset.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.presets));
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.presets)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A false result is shown as "already available" for the typed name.
                        if (!activity.savePreset(name.getText().toString())) {
                            Toast.makeText(activity, R.string.already_avail, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Set after create so the row handler can dismiss the same dialog.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                activity.selectPreset(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
