/*
 * Downloads an app package behind a progress dialog and then hands the file to the system
 * installer. DownloadFile does the transfer while this subclass drives the UI. The dialog opens
 * before the work starts, shows kilobyte counts and closes at the end. Then a failure toast
 * appears, or an ACTION_VIEW intent with the package-archive type opens the file.
 */
package com.telratro.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.telratro.store.utils.DownloadFile;

import java.io.File;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;

public class DownloadTask extends DownloadFile implements DialogInterface.OnClickListener {

	private File mFile;
	private Context mContext;
	private ProgressDialog mDialog;
	
	public DownloadTask(Context context, File file) {
		mFile = file;
		setContext(context);
	}
	
	@Override
	protected void onPreExecute() {
		mDialog.show();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		mDialog.dismiss();
		if(result != DOWNLOAD_OK) {
			Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_LONG).show();
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Values arrive in bytes as loaded then total; integer division gives whole kilobytes,
		// e.g. 1,536,000 of 3,072,000 bytes shows as 1500/3000 KB.
		int loaded = values[0] / 1024;
		int max = values[1] / 1024;
		mDialog.setMax(max);
		mDialog.setProgress(loaded);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is not cancelable, so this button is the only way out; it stops the task as
		// well as closing the dialog.
		cancel(true);
		mDialog.dismiss();
	}
	
	/**
	 * Builds a fresh dialog bound to the given context, so this can be called again with a new
	 * one; if the task is already running, the new dialog is shown at once because onPreExecute
	 * will not run again.
	 */
	public void setContext(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(R.string.downloading_app);
	    mDialog.setMax(0);
	    mDialog.setCancelable(false);
	    mDialog.setProgressNumberFormat("%1d/%2d KB");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_download), this);
        if(getStatus().equals(AsyncTask.Status.RUNNING)) {
        	mDialog.show();
        }
        mContext = context;
	}

}
