package app.filebrowser;

/**
 * Load flags of the folder tab: skipLoad (shared) keeps a new view from listing its folder on
 * creation; enabled (per fragment, its fastScroll) is set once a listing has reached the adapter.
 */
public final class FolderLoadState {

    /**
     * Static, so one flag is shared by every folder fragment.
     */
    public static boolean skipLoad;

    public boolean enabled;
}
