package mp3.music.download.player.music.search.activity;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.playback.binder.MessageHandler;
import mp3.music.download.player.music.search.R;

/**
 * Shown while the media store is not ready yet (for example during a scan after the storage was
 * mounted): MessageHandler kind 3 checks every 3 s and closes it with RESULT_OK once it answers,
 * or at once when the storage is gone.
 */
public class ScanningProgress extends AppCompatActivity {

    public MessageHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanning);
        setTitle(R.string.scanning);
        handler = new MessageHandler(this, Looper.getMainLooper(), 3);
        // Runs the first check at once; the handler posts the later ones itself.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending check, so the handler never acts on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
