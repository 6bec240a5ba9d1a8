package ui;

import android.os.Build;

/**
 * Whether the system supports hiding the navigation bar in immersive mode (API 19 and up).
 */
public final class ImmersiveSupport {
    /**
     * This is fixed when the class loads, since the SDK level cannot change while the app runs.
     */
    public static final boolean supported = Build.VERSION.SDK_INT >= 19;

    private ImmersiveSupport() {
    }
}
