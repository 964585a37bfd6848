/*
 * Stand-in for the Umeng feedback SDK, whose server is not here: no replies ever come, and the
 * feedback screen is a plain dialog whose send writes the text to the log (tag "UMFeedbackService").
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		final EditText text = new EditText(context);
		text.setHint("Your feedback");
		new AlertDialog.Builder(context).setTitle("Feedback").setView(text)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("UMFeedbackService", text.getText().toString());
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
