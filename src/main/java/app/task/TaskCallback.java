package app.task;

/**
 * Simple callback interface used when attaching callbacks to a task result.
 */
public interface TaskCallback {
    void onSuccess();

    /**
     * Gets the cause of an ExecutionException, or the RuntimeException or Error itself.
     */
    void onFailure(Throwable error);
}
