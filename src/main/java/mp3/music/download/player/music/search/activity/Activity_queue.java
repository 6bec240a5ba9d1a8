/*
 * Shows the play queue in a screen whose only view is a FrameLayout built in code.
 */
package mp3.music.download.player.music.search.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.queue.QueueFragment;
import mp3.music.download.player.music.search.R;

/**
 * The play queue as its own screen (MainClickListener 0): hosts QueueFragment.
 */
public class Activity_queue extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment transaction target the container and lets a restored fragment
        // find it after recreation.
        container.setId(R.id.container_body);
        setContentView(container);
        setTitle(R.string.queue);
        // On recreation the fragment manager restores the existing QueueFragment, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_body, new QueueFragment()).commit();
        }
    }
}
