package com.nortevia.wheelview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nortevia.activity.R;

/**
 * Date-time picker dialog that writes "yyyy-MM-dd HH:mm" into a TextView.
 */
public class WheelUtil {

	public static void showDateTimePicker(Context context, final TextView textView) {
		View view = LayoutInflater.from(context).inflate(R.layout.datetime_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dialog_date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.dialog_time_picker);
		timePicker.setIs24HourView(true);
		new AlertDialog.Builder(context).setTitle("选择时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						timePicker.clearFocus();
						textView.setText(String.format("%04d-%02d-%02d %02d:%02d",
								datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
