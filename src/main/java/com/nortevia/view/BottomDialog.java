package com.nortevia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.nortevia.activity.R;

/**
 * Bottom action sheet with two choices and a cancel button; a choice reports 0 or 1.
 */
public class BottomDialog {

	private BottomDialog() {
	}

	public static Dialog showBottomMenu(Context context, String item0, String item1,
			final OnActionSheetSelected actionSheetSelected) {
		final Dialog dialog = new Dialog(context, R.style.PlainDialog);
		dialog.setContentView(R.layout.bottom_dialog);
		Button button0 = (Button) dialog.findViewById(R.id.dialog_bottom_item0);
		Button button1 = (Button) dialog.findViewById(R.id.dialog_bottom_item1);
		button0.setText(item0);
		button1.setText(item1);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() == R.id.dialog_bottom_item0) {
					actionSheetSelected.onClick(0);
				} else if (v.getId() == R.id.dialog_bottom_item1) {
					actionSheetSelected.onClick(1);
				}
			}
		};
		button0.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_bottom_cancel).setOnClickListener(listener);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
}
