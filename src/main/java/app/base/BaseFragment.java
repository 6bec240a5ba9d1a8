package app.base;

import android.Manifest;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import mp3.music.download.player.music.search.R;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: receives the EventBus string events while it exists, keeps the
 * "list loaded" flag that the load tasks set, and asks for the record-audio permission.
 */
public class BaseFragment extends Fragment {

    /** Set by the load task once the list is loaded; onViewCreated then does not load again. */
    public final LoadState loadState = new LoadState();

    public static final class LoadState {
        public boolean loaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // EventBus throws for a class without @Subscribe methods. That case is caught so such
            // screens still work.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            // a screen without an @Subscribe method receives no events
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with onCreate, so a destroyed screen gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public boolean hasRECPermission() {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO);
    }

    /** Request 124 runs the screen's @AfterPermissionGranted(124) method once granted. */
    public void reqRecPermission() {
        EasyPermissions.requestPermissions(this, getString(R.string.rec_permission), 124, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions run the screen's callbacks and its
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
