/*
 * Fetches one application's details off the UI thread and hands the result to an optional listener
 * on the UI thread; the result is null when the fetch throws.
 */
package com.telratro.store.tasks;

import android.os.AsyncTask;

import com.telratro.store.API;
import com.telratro.store.LowApplication;

public class AppDetailsTask extends AsyncTask<Integer, Void, LowApplication> {
    private OnTaskListener mOnTaskFinishedListener = null;

    @Override
    protected void onPostExecute(LowApplication result) {
        if (mOnTaskFinishedListener != null) {
            mOnTaskFinishedListener.onTaskFinished(result);
        }
    }

    @Override
    protected LowApplication doInBackground(Integer... args) {
        // Only the first argument is used, as the application id, so execute must be given at
        // least one.
        int id = args[0];
        LowApplication application = null;
        try {
            application = API.getAppDetails(id);
        }
        catch (Exception e) {
        }
        return application;
    }

    public void setOnTaskFinishedListener(OnTaskListener listener) {
        mOnTaskFinishedListener = listener;
    }

    public interface OnTaskListener {
        public void onTaskFinished(LowApplication result);
    }
}
