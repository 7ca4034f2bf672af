package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work off the main thread, through android.os.AsyncTask: the tasks run one after another, and
 * each one's result comes back on the main thread.
 */
public abstract class BackgroundTask {

    public enum Status { PENDING, RUNNING, FINISHED }

    // FINISHED once the result (or the cancellation) is handed on.
    public Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
                status = BackgroundTask.Status.FINISHED;
            }

            @Override
            protected void onCancelled() {
                BackgroundTask.this.onCancelled();
                status = BackgroundTask.Status.FINISHED;
            }
        }.execute(params);
    }
}
