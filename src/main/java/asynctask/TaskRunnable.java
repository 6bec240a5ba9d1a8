package asynctask;

/** Delivers a task's progress (code 1) or its result (code 0: finished, then onPostExecute) on the main thread. */
public final class TaskRunnable implements Runnable {
    private final BaseAsyncTask task;
    private final Object[] values;
    private final int code;

    public TaskRunnable(BaseAsyncTask task, Object[] values, int code) {
        this.task = task;
        this.values = values;
        this.code = code;
    }

    @Override
    public void run() {
        // Any code other than 1 is taken as the final result.
        if (code == 1) {
            task.onProgressUpdate(values);
        } else {
            // Marked finished before onPostExecute, so the hook already sees status 3.
            task.status = 3;
            task.onPostExecute(values[0]);
        }
    }
}
