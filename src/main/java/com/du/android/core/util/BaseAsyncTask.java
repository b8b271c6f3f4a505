package com.du.android.core.util;

import android.os.AsyncTask;

/**
 * Subclasses implement the Impl methods. The callback, when one is set, runs after each of them
 * and gets the same result.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
 
    private AsyncTaskCallback<Result> callback;
 
    public BaseAsyncTask(final AsyncTaskCallback<Result> callback) {
        this.callback = callback;
    }
 
    @Override
    protected Result doInBackground(Params... params) {
        Result result = doInBackgroundImpl(params);
        // Runs on the background thread, before the result is handed to onPostExecute. Work done
        // here must not touch views.
        if (callback != null)
            callback.doInBackground(result);
        return result;
    }
 
    /**
     * See AsyncTask.doInBackground(Params...).
     *
     * @param paramses Parameters
     * @return The result of the operation computed
     */
    protected abstract Result doInBackgroundImpl(final Params... paramses);
 
    @Override
    protected void onPostExecute(Result result) {
        // The subclass hook always runs before the callback's doPostExecute, so the callback sees
        // any state the hook sets.
        onPostExecuteImpl(result);
        if (callback != null)
            callback.doPostExecute(result);
    }
 
    /**
     * See AsyncTask.onPostExecute(Result).
     * Executed on UI thread.
     *
     * @param result The result of doInBackground
     */
    protected abstract void onPostExecuteImpl(final Result result);
 
    /**
     * @param callback The callback to set
     */
    public void setCallBack(final AsyncTaskCallback<Result> callback) {
        this.callback = callback;
    }
 
}
