/*
 * Base activity that stores the application object and locks portrait on creation. It offers
 * toast, loading-dialog and confirmation-dialog helpers plus static navigation helpers. Each
 * dialog lives in a field that later show calls reuse, and only its dismiss method clears it, and
 * only while it is showing. The header helpers assume the subclass's layout contains the header
 * views.
 */
package com.nortevia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.activity.FourCenterActivity;
import com.nortevia.activity.R;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.view.MProgressDialog;

import java.util.List;

public class PubBaseActivity extends Activity {
	protected QHApplication application;
	protected MProgressDialog progressDialog;
	protected EnsureDialog ensureDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the app's Application object to be a QHApplication. Subclasses can use
		// application after calling super.onCreate.
		application = (QHApplication) getApplication();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	}


	public void showToast(Object msg) {
		// Null and the empty string are skipped, and any other object is shown via toString.
		if (msg != null && !msg.equals("")) {
			Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	public void showEnsureDialog(Context context, String msg,
			String cancelStr, String ensureStr,
			View.OnClickListener cencleListener,
			View.OnClickListener ensureListener) {
		if (ensureDialog == null) {
			ensureDialog = new EnsureDialog(context, "提示", msg, cancelStr,
					ensureStr, cencleListener, ensureListener);
			ensureDialog.show();
		}
		if (!ensureDialog.isShowing())
			ensureDialog.show();
	}

	/**
	 * Three-button variant that shares the ensureDialog field. If a two-button dialog is already
	 * held, that one is re-shown instead of building this one.
	 */
	public void showEnsureDialog(Context context, String msg,
			String cancelStr, String ensureStr, String ensureStr2,
			View.OnClickListener cencleListener,
			View.OnClickListener ensureListener,
			View.OnClickListener ensureListener2) {
		if (ensureDialog == null) {
			ensureDialog = new EnsureDialog(context, "提示", msg, cancelStr,
					ensureStr, ensureStr2, cencleListener, ensureListener, ensureListener2);
			ensureDialog.show();
		}
		if (!ensureDialog.isShowing())
			ensureDialog.show();
	}

	public void dismissEnsureDialog() {
		if (ensureDialog != null && ensureDialog.isShowing()) {
			ensureDialog.dismiss();
			ensureDialog = null;
		}
	}

	public void showDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = MProgressDialog.createLoadingDialog(this, msg);
			progressDialog.show();
		} else {
			if (! progressDialog.isShowing())
				progressDialog.show();
		}
	}

	public void dismissDialog() {
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Finishes every activity in the list; a null list throws.
	 */
	public static void finishAllActivities(List<Activity> list) {

		for (Activity ac : list) {
				ac.finish();
		}
	}

	/**
	 * A null data gets a fresh Intent. The caller is finished unless its class is exactly
	 * FourCenterActivity, so subclasses of it are finished.
	 */
	public static void skipTo(Activity context, Class<?> cls, Intent data) {
		if(data == null)
			data = new Intent();
		context.startActivity(data.setClass(context, cls));
		if(context.getClass()!=FourCenterActivity.class)
			context.finish();
	}

	/**
	 * Unlike skipTo, data must be non-null, because setClass is called on it directly.
	 */
	public static void skipToForResult(Activity context, Class<?> cls, int result, Intent data) {
		context.startActivityForResult(data.setClass(context, cls), result);
	}

	/**
	 * Throws if the current layout lacks head_title or datacenter_classlayout, because
	 * findViewById then returns null.
	 */
	public void setHeadTitle(String title) {
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(title);
		LinearLayout ll_class = (LinearLayout) findViewById(R.id.datacenter_classlayout);
		ll_class.setVisibility(View.GONE);
	}


	public void hideHeadBack() {
		((LinearLayout) findViewById(R.id.back_button)).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
