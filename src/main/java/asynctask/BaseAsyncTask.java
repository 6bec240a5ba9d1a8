package asynctask;

/**
 * The app's AsyncTask-like base: {@link #doInBackground} runs on a worker thread, the other hooks
 * on the main thread. {@code status} is 1 before the start, 2 while running and 3 when finished.
 * {@link #onPostExecute} runs after a cancel too: the subclasses test {@code cancelled} themselves.
 */
public abstract class BaseAsyncTask {
    public volatile boolean cancelled;
    public volatile int status = 1;

    protected abstract Object doInBackground(Object[] params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object[] values) {
    }

    /** Starts the task once; the params array reaches doInBackground unchanged. */
    public final BaseAsyncTask execute(final Object... params) {
        if (status != 1) {
            throw new IllegalStateException("a task runs once");
        }
        // Set before onPreExecute runs, so a second execute, even from inside that hook, throws.
        status = 2;
        onPreExecute();
        TaskRunner.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = doInBackground(params);
                } finally {
                    // Posted from finally, so status reaches 3 and onPostExecute runs even when
                    // doInBackground throws; the result is then null.
                    TaskRunner.instance.handler.post(new TaskRunnable(BaseAsyncTask.this, new Object[]{result}, 0));
                }
            }
        });
        return this;
    }
}
