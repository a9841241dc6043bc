package com.nortevia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.activity.R;

/**
 * Confirmation dialog with one, two or three buttons, or an input box; a button runs its listener
 * and then closes the dialog.
 */
public class EnsureDialog extends Dialog {
	private EditText editor;

	/** 两个按钮：取消、确定 */
	public EnsureDialog(Context context, String title, String message,
			String cancelText, String ensureText,
			View.OnClickListener cancelListener,
			View.OnClickListener ensureListener) {
		super(context, R.style.PlainDialog);
		init(title, message, false, new String[] { cancelText, ensureText },
				new View.OnClickListener[] { cancelListener, ensureListener });
	}

	/** 三个按钮：取消和两个确定 */
	public EnsureDialog(Context context, String title, String message,
			String cancelText, String ensure1Text, String ensure2Text,
			View.OnClickListener cancelListener,
			View.OnClickListener ensure1Listener,
			View.OnClickListener ensure2Listener) {
		super(context, R.style.PlainDialog);
		init(title, message, false, new String[] { cancelText, ensure1Text, ensure2Text },
				new View.OnClickListener[] { cancelListener, ensure1Listener, ensure2Listener });
	}

	/** 一个按钮的提示 */
	public EnsureDialog(Context context, String message, String buttonText,
			View.OnClickListener listener) {
		super(context, R.style.PlainDialog);
		init("提示", message, false, new String[] { buttonText },
				new View.OnClickListener[] { listener });
	}

	/** 输入框，取 editorContent() */
	public EnsureDialog(Context context, String title, String cancelText,
			String ensureText, View.OnClickListener cancelListener,
			View.OnClickListener ensureListener) {
		super(context, R.style.PlainDialog);
		init(title, null, true, new String[] { cancelText, ensureText },
				new View.OnClickListener[] { cancelListener, ensureListener });
	}

	/** 输入框中的文字 */
	public String editorContent() {
		return editor.getText().toString().trim();
	}

	private void init(String title, String message, boolean editable,
			String[] texts, View.OnClickListener[] listeners) {
		setContentView(R.layout.ensure_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		TextView messageView = (TextView) findViewById(R.id.dialog_message);
		if (message == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		editor = (EditText) findViewById(R.id.dialog_editor);
		if (!editable) {
			editor.setVisibility(View.GONE);
		}
		int[] buttonIds = { R.id.dialog_button1, R.id.dialog_button2, R.id.dialog_button3 };
		for (int i = 0; i < buttonIds.length; i++) {
			Button button = (Button) findViewById(buttonIds[i]);
			if (i < texts.length) {
				button.setText(texts[i]);
				final View.OnClickListener listener = listeners[i];
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(v);
						dismiss();
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}
}
