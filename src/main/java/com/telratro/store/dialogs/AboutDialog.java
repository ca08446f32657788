/*
 * Shows the about screen as an alert dialog with three buttons, all routed to the same onClick.
 * The positive button opens the vendor website and the neutral one opens the Facebook page for
 * Constants.FB_PAGE_ID through the Facebook helper's intent. The negative button closes the
 * dialog.
 */
package com.telratro.store.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telratro.store.Constants;
import com.telratro.store.R;
import com.telratro.store.utils.Facebook;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class AboutDialog extends IDialog implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getSupportActivity();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View view = LayoutInflater.inflate(context, R.layout.dialog_about);
		dialog.setView(view);
		dialog.setNeutralButton("Facebook", this);
		dialog.setPositiveButton(R.string.go_website, this);
		dialog.setNegativeButton(R.string.cancel, this);
		return dialog.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity is fetched at click time because it is needed to start the intents below.
		Context context = getSupportActivity();
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://vendor.example"));
			context.startActivity(intent);
			break;
			
		case DialogInterface.BUTTON_NEUTRAL:
			try {
				context.startActivity(Facebook.getPageIntent(context, Constants.FB_PAGE_ID));
			} catch (ActivityNotFoundException e) {
				// No app can open the page; ignore
			}
			break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
	}

}
