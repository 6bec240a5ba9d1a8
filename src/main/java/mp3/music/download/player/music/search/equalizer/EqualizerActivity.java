/*
 * Drives an equalizer screen that reads and writes the playback service's audio effects. onCreate
 * wires the views and listeners and loads the saved knob levels. It then calls updateUi, which
 * builds one SeekBar per band from the service's Equalizer whenever one exists. Band sliders,
 * knobs and preset choices all write through the service (setBandLevel, setBassBoostStrength,
 * usePreset) and are persisted to the default SharedPreferences. The shared updating flag is
 * raised by updateUi, resetEqualizer and onDialChanged so that slider moves made by code do not
 * loop back into the service. Custom presets are stored as serialized EqualizerPreset strings
 * keyed by their own names, with the set of names kept under CUSTOM_PRESETS.
 */
package mp3.music.download.player.music.search.equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import aby.slidinguu.panel.ClickHandler;
import aby.slidinguu.panel.DeferredAction;
import app.playback.binder.MediaPlaybackStub;
import app.playback.binder.SwitchCheckListener;
import app.playback.service.PlaybackService;
import equalizer.EqualizerPreset;
import equalizer.EqualizerState;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.dialview.DialView;
import serialization.ObjectDeserializer;

/**
 * The equalizer screen: the on/off switch (SwitchCheckListener), the preset list (tap the preset
 * name: ClickHandler, LayoutInflateTask), a slider per band and the bass and treble knobs, all
 * applied through the playback service to its EqualizerState and saved to the preferences that
 * the service reads when it opens the next song.
 */
public class EqualizerActivity extends AppCompatActivity implements DialView.OnDialChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /** Preference holding the names of the saved custom presets (each saved under its name). */
    public static final String CUSTOM_PRESETS = "eq_custom_presets";

    /** A knob and its value text. */
    public static final class Knob {
        public final DialView slider;
        public final TextView value;

        public Knob(DialView slider, TextView value) {
            this.slider = slider;
            this.value = value;
        }
    }

    /**
     * Taken from MainActivity.playbackService in onCreate and may be null; every method here that
     * calls into it checks for null first.
     */
    public PlaybackService service;
    public SharedPreferences prefs;
    public SwitchCompat eqSwitch;
    public LinearLayout eqPanel;
    public View eqControls;
    public TextView presetText;
    public Knob bassSlider;
    public Knob trebleSlider;
    /** The saved switch state, and the state the switch applied. */
    public boolean eqEnabled;
    public boolean enabled;
    /** Set while the screen itself moves the sliders, so their listeners do nothing. */
    public boolean updating;
    public boolean effectsApplied;
    /** The service's presets (the first presetCount) followed by the custom ones. */
    public final ArrayList<String> presets = new ArrayList<>();
    /**
     * Number of leading entries in presets that are the service's own presets; selectPreset and
     * savePreset use it to tell those apart from custom names.
     */
    public int presetCount;
    public int bassLevel;
    public int trebleLevel;
    public boolean trebleSupported;
    public int trebleMin;
    /**
     * Set in updateUi from the band level range, e.g. -1500..1500 gives trebleMin -1500 and
     * trebleRange 3000, which is also every band slider's max.
     */
    public int trebleRange;
    /**
     * Offset between a band level and slider progress (progress = level - bandMin), so with
     * bandMin -1500 a flat level 0 sits at progress 1500.
     */
    public int bandMin;
    public final ArrayList<SeekBar> bandSliders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setTitle(R.string.nav_equalizer);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read from a static field, not bound here; while it is null the screen still shows, but
        // no control reaches a service.
        service = MainActivity.playbackService;
        eqSwitch = findViewById(R.id.eq_switch);
        eqPanel = findViewById(R.id.eq_panel);
        eqControls = findViewById(R.id.eq_controls);
        presetText = findViewById(R.id.eq_preset);
        presetText.setOnClickListener(new ClickHandler(9, this));
        bassSlider = new Knob(findViewById(R.id.eq_bass), findViewById(R.id.eq_bass_value));
        trebleSlider = new Knob(findViewById(R.id.eq_treble), findViewById(R.id.eq_treble_value));
        bassSlider.slider.listener = this;
        trebleSlider.slider.listener = this;
        // Knob positions come from preferences, not from the service, so they show the last saved
        // values even before any effects exist.
        bassLevel = prefs.getInt("bass_pref", 0);
        trebleLevel = prefs.getInt("treble_pref", 0);
        eqSwitch.setOnCheckedChangeListener(new SwitchCheckListener(1, this));
        // Nothing here has set enabled yet, so this first pass builds every control disabled.
        updateUi();
        // The switch takes the saved state once the screen is up; switching on sets the effects up.
        new Handler(Looper.getMainLooper()).post(new DeferredAction(14, this));
    }

    /** The service's effects (in-process), or null while there are none. */
    public EqualizerState effects() {
        if (service instanceof MediaPlaybackStub) {
            // If the referenced service is gone, get() yields null and so does this method; any
            // other PlaybackService type also yields null.
            MediaPlaybackService svc = ((MediaPlaybackStub) service).serviceRef.get();
            if (svc != null) {
                return svc.effects;
            }
        }
        return null;
    }

    /**
     * Rebuilds the band sliders from the service's equalizer and shows the knobs. Without an
     * equalizer (switched off: the service released it) the sliders stay as resetEqualizer left them.
     */
    public void updateUi() {
        updating = true;
        EqualizerState state = effects();
        Equalizer equalizer = state != null ? state.equalizer : null;
        trebleSupported = false;
        if (equalizer != null && service != null) {
            // Old rows are removed first so that repeated calls, such as after each preset choice,
            // do not duplicate sliders.
            eqPanel.removeAllViews();
            bandSliders.clear();
            try {
                short bands = equalizer.getNumberOfBands();
                short[] range = equalizer.getBandLevelRange();
                bandMin = range[0];
                // Treble drives band 0, so it shares the band sliders' level range.
                trebleMin = range[0];
                trebleRange = range[1] - range[0];
                // Treble needs at least one band because it always writes band 0.
                trebleSupported = bands > 0;
                for (int band = 0; band < bands; band++) {
                    LinearLayout row = new LinearLayout(this);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    TextView label = new TextView(this);
                    // A 72 dp minimum width keeps labels aligned across rows; density converts it
                    // to pixels, e.g. 72 * 2.0 = 144 px.
                    label.setMinWidth((int) (72 * getResources().getDisplayMetrics().density));
                    label.setText(formatFrequency(equalizer.getCenterFreq((short) band)));
                    SeekBar bar = new SeekBar(this);
                    bar.setMax(trebleRange);
                    // Level shifted by bandMin, e.g. level 300 with bandMin -1500 gives progress
                    // 1800.
                    bar.setProgress(service.getBandLevel(band) - bandMin);
                    // The band index travels in the tag so that onProgressChanged knows which band
                    // to set.
                    bar.setTag(band);
                    bar.setEnabled(enabled);
                    bar.setOnSeekBarChangeListener(this);
                    row.addView(label);
                    // Zero width with weight 1 lets the bar take all the width left after the
                    // label.
                    row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    eqPanel.addView(row);
                    bandSliders.add(bar);
                }
            } catch (Exception e) {
                // A failure partway leaves the panel with only the rows added before it.
                e.printStackTrace();
            }
        }
        // Bass needs the switch on, effects present and bass support; the knob's progress is still
        // set below even when it is disabled.
        bassSlider.slider.setEnabled(enabled && state != null && state.bassSupported);
        trebleSlider.slider.setEnabled(enabled && trebleSupported);
        bassSlider.slider.setProgress(bassLevel);
        trebleSlider.slider.setProgress(trebleLevel);
        bassSlider.value.setText(String.valueOf(bassLevel));
        trebleSlider.value.setText(String.valueOf(trebleLevel));
        updating = false;
    }

    /** A centre frequency in milliHertz as "60 Hz" or "14 kHz". */
    public static String formatFrequency(int milliHertz) {
        // Integer division drops sub-hertz parts; e.g. 60000 mHz gives "60 Hz", while 14000000 mHz
        // gives 14000 Hz, shown as "14.0 kHz". Locale.US keeps a dot as the decimal separator.
        int hertz = milliHertz / 1000;
        return hertz < 1000 ? hertz + " Hz" : String.format(Locale.US, "%.1f kHz", hertz / 1000f);
    }

    /** The equalizer was switched off: the sliders show flat and stop taking input. */
    public void resetEqualizer() {
        updating = true;
        for (SeekBar bar : bandSliders) {
            // Progress -bandMin maps to level 0, the flat position, e.g. bandMin -1500 gives 1500.
            bar.setProgress(-bandMin);
            bar.setEnabled(false);
        }
        bassSlider.slider.setEnabled(false);
        trebleSlider.slider.setEnabled(false);
        updating = false;
    }

    /** Names of the saved custom presets, sorted. */
    public ArrayList<String> loadPresetNames() {
        // Copying into a new list allows sorting; the sorted order defines the indexes that
        // applyPreset and findPresetIndex use.
        ArrayList<String> names = new ArrayList<>(prefs.getStringSet(CUSTOM_PRESETS, Collections.<String>emptySet()));
        Collections.sort(names);
        return names;
    }

    public int findPresetIndex(String name) {
        // Returns -1 for a name that is not a saved custom preset, which applyPreset then ignores.
        return loadPresetNames().indexOf(name);
    }

    /** Applies the custom preset at index (of loadPresetNames) band by band. */
    public void applyPreset(int index) {
        ArrayList<String> names = loadPresetNames();
        if (index < 0 || index >= names.size() || service == null) {
            return;
        }
        try {
            // Any deserialize or cast failure is caught below; if it happens partway through the
            // loop, the earlier bands stay changed.
            EqualizerPreset preset = (EqualizerPreset) new ObjectDeserializer().deserialize(prefs.getString(names.get(index), ""));
            // Only as many bands as the preset holds are set; any further bands keep their current
            // levels.
            for (int band = 0; band < preset.bandLevels.length; band++) {
                service.setBandLevel(band, preset.bandLevels[band]);
            }
            presetText.setText(names.get(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A preset chosen from the list (position in presets): used and remembered. */
    public void selectPreset(int position) {
        if (position < 0 || position >= presets.size() || service == null) {
            return;
        }
        String name = presets.get(position);
        try {
            // Positions below presetCount are the service's own presets, indexed by position;
            // later ones are looked up by name among the sorted custom presets.
            if (position < presetCount) {
                service.usePreset((short) position);
            } else {
                applyPreset(findPresetIndex(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is saved and shown even if applying it failed, since that exception is caught
        // above.
        prefs.edit().putString("preset_selected", name).apply();
        presetText.setText(name);
        // Rebuilds the sliders so they show the levels the preset just set.
        updateUi();
    }

    /**
     * Saves the current band levels as a custom preset under name and selects it. A name that is
     * already another preference's key is refused.
     */
    public boolean savePreset(String name) {
        // Band sliders are required because their count is the number of levels saved; with no
        // equalizer shown, nothing is saved.
        if (name == null || name.trim().isEmpty() || service == null || bandSliders.isEmpty()) {
            return false;
        }
        name = name.trim();
        ArrayList<String> names = loadPresetNames();
        // Names of the service's own presets are refused too, while re-saving an existing custom
        // name overwrites its stored levels.
        if ((prefs.contains(name) && !names.contains(name)) || presets.subList(0, Math.min(presetCount, presets.size())).contains(name)) {
            return false;
        }
        short[] levels = new short[bandSliders.size()];
        try {
            for (int band = 0; band < levels.length; band++) {
                // Levels are read from the service, not from slider progress.
                levels[band] = (short) service.getBandLevel(band);
            }
            // A new set holding the old names plus this one is written back, so the stored list
            // includes it.
            Set<String> stored = new HashSet<>(names);
            stored.add(name);
            // One editor writes the preset, the name list and the selection together.
            prefs.edit().putString(name, new ObjectDeserializer().serialize(new EqualizerPreset(levels)))
                    .putStringSet(CUSTOM_PRESETS, stored)
                    .putString("preset_selected", name).apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The name is added only once, so re-saving the custom preset after every drag does not
        // add duplicates.
        if (!presets.contains(name)) {
            presets.add(name);
        }
        presetText.setText(name);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (updating || service == null || !(seekBar.getTag() instanceof Integer)) {
            return;
        }
        try {
            // Inverse of updateUi's mapping: level = bandMin + progress, e.g. -1500 + 1800 = 300.
            // It fires on every change during a drag, while the preset is saved only on release.
            service.setBandLevel((Integer) seekBar.getTag(), (short) (bandMin + progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** A band moved by hand makes the levels the "custom" preset, so the next song keeps them. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // savePreset returns false and stores nothing if this name matches one of the service's
        // presets or another preference key.
        savePreset(getString(R.string.custom_preset));
    }

    @Override
    public void onDialChanged(DialView view, int progress) {
        // Knob moves made by updateUi are ignored, so restoring the knobs does not write back to
        // the service or preferences.
        if (updating || service == null) {
            return;
        }
        try {
            if (view == bassSlider.slider) {
                bassLevel = progress;
                // The level is saved before the service call, so it persists even if that call
                // throws.
                prefs.edit().putInt("bass_pref", progress).apply();
                // The strength is the level times 10 (0..1000), as the service re-applies it.
                service.setBassBoostStrength((short) (progress * 10));
                bassSlider.value.setText(String.valueOf(progress));
            } else if (view == trebleSlider.slider) {
                trebleLevel = progress;
                prefs.edit().putInt("treble_pref", progress).apply();
                if (trebleSupported) {
                    // The same mapping as the restore in SwitchCheckListener: band 0 falls as the
                    // treble knob rises.
                    int level = (int) (trebleMin + (trebleRange * ((float) (100 - progress)) / 100.0f));
                    service.setBandLevel(0, (short) level);
                    if (!bandSliders.isEmpty()) {
                        // Raised so that moving band 0's slider does not call setBandLevel a
                        // second time through onProgressChanged.
                        updating = true;
                        bandSliders.get(0).setProgress(level - bandMin);
                        updating = false;
                    }
                }
                trebleSlider.value.setText(String.valueOf(progress));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
