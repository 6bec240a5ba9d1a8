/*
 * Forwards audio visualizer captures to a Vis view. FFT and waveform buffers both go unchanged
 * through Vis.updateData, which receives only the bytes, not which kind they are.
 */
package app.ui;

import android.media.audiofx.Visualizer;

import mp3.music.download.player.music.search.widgets.Vis;

public final class VisualizerListener implements Visualizer.OnDataCaptureListener {
    public final Vis target;

    public VisualizerListener(Vis target) {
        this.target = target;
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] data, int samplingRate) {
        Vis.updateData(target, data);
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] data, int samplingRate) {
        Vis.updateData(target, data);
    }
}
