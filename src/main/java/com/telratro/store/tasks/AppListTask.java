/*
 * Fetches the application list off the UI thread and delivers it to an optional listener on the UI
 * thread; NotificationService uses it for its update checks.
 */
package com.telratro.store.tasks;

import android.os.AsyncTask;

import com.telratro.store.API;
import com.telratro.store.LowApplication;

import java.util.ArrayList;
import java.util.List;

public class AppListTask extends AsyncTask<Void, Void, List<LowApplication>> {
    private OnTaskListener mOnTaskFinishedListener = null;

    @Override
    protected void onPostExecute(List<LowApplication> result) {
        if (mOnTaskFinishedListener != null) {
            mOnTaskFinishedListener.onTaskFinished(result);
        }
    }

    @Override
    protected List<LowApplication> doInBackground(Void... v) {
        // Any exception is swallowed, so the listener gets an empty list rather than null when
        // fetching fails.
        List<LowApplication> list = new ArrayList<LowApplication>();
        try {
            list.addAll(API.getAppList());
        }
        catch (Exception e) {
        }
        return list;
    }

    public void setOnTaskFinishedListener(OnTaskListener listener) {
        mOnTaskFinishedListener = listener;
    }

    public interface OnTaskListener {
        public void onTaskFinished(List<LowApplication> result);
    }
}
