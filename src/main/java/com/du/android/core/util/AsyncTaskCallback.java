package com.du.android.core.util;

/**
 * Receives a task's result twice: first on the worker thread, then again on the UI thread.
 */
public interface AsyncTaskCallback<Result> {
 
    /**
     * This method is called after AsyncTask.doInBackground(Params...).
     * @param data Data to propagate
     */
    public void doInBackground(Result data);
 
    /**
     * This method is called after AsyncTask.onPostExecute(Result data).
     * @param data Data to propagate
     */
    public void doPostExecute(Result data);
 
}
