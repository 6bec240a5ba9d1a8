package app.video.helper;

/**
 * Told when a menu action on a list of videos has finished.
 */
public interface ActionCallback {
    /**
     * No result is passed. The implementer must fetch any updated data itself.
     */
    void onFinished();
}
