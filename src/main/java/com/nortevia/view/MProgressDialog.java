package com.nortevia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortevia.activity.R;

/**
 * Loading dialog: a spinner and an optional message.
 */
public class MProgressDialog extends Dialog {

	private MProgressDialog(Context context) {
		super(context, R.style.PlainDialog);
	}

	public static MProgressDialog createLoadingDialog(Context context, String message) {
		MProgressDialog dialog = new MProgressDialog(context);
		dialog.setContentView(R.layout.progress_dialog);
		TextView messageView = (TextView) dialog.findViewById(R.id.dialog_progress_message);
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
