package mp3.music.download.player.music.search.activity;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * PermissionActivity that receives the app's EventBus string events ("filedel", "thmclr", the
 * service's change events) from onCreate to onDestroy.
 */
public class PermissionActivityWithEventBus extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only after super.onCreate, and every registration needs the unregister in
        // onDestroy, or the bus keeps the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a screen being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Screens override this to act on an event. */
    @Subscribe
    public void onMessageEvent(String event) {
    }
}
