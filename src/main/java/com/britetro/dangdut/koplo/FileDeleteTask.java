package com.britetro.dangdut.koplo;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the UI thread, then tells the listener on the UI thread whether it went. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteResultListener {
        void onResult(boolean success);
    }

    private final DeleteResultListener listener;

    public FileDeleteTask(final DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        listener.onResult(success);
    }
}
