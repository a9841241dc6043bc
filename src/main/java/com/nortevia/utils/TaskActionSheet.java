/*
 * Shows a confirmation dialog and reports the choice through a callback: the cancel listener
 * passes 0, the confirm listener passes 1, and each then dismisses the dialog.
 */
package com.nortevia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class TaskActionSheet {
	private static EnsureDialog dialog;

	private TaskActionSheet() {
	}

	public static Dialog showSheet(Context context,
			OnActionSheetSelected actionSheetSelected, String message) {

		View.OnClickListener listener_cancel= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(0);
				dialog.dismiss();
			}
		};
		
		View.OnClickListener listener_ensure= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dialog.dismiss();
			}
		};
		
		// The dialog is stored in the static field before show(), so the listeners, which read
		// that field only when clicked, dismiss this dialog.
		dialog=new EnsureDialog(context, "提示", message, "取消", "确定", listener_cancel,listener_ensure);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
}
