/*
 * Gives fragments the same loading-dialog, confirmation-dialog and screen-switch helpers as the
 * activity base. Each dialog is held in a field, so repeated show calls reuse one instance until a
 * dismiss call clears it.
 */
package com.nortevia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nortevia.activity.FourCenterActivity;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.view.MProgressDialog;

public class BaseFragment extends Fragment {

	protected QHApplication application;
	protected MProgressDialog progressDialog;
	protected EnsureDialog ensureDialog;

	/**
	 * Builds the loading dialog on the first call, using the host activity, so the fragment must
	 * be attached. Later calls only re-show the held instance, and msg is ignored while one
	 * exists.
	 */
	public void showDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = MProgressDialog.createLoadingDialog(getActivity(), msg);
			progressDialog.show();
		} else {
			if (! progressDialog.isShowing())
				progressDialog.show();
		}
	}

	/**
	 * The field is cleared only when the dialog was showing. A dialog hidden some other way stays
	 * held and is reused by showDialog.
	 */
	public void dismissDialog() {
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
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

	public void dismissEnsureDialog() {
		if (ensureDialog != null && ensureDialog.isShowing()) {
			ensureDialog.dismiss();
			ensureDialog = null;
		}
	}

	/**
	 * Finishes the caller after starting the target unless the caller's class is exactly
	 * FourCenterActivity, which stays open.
	 */
	public void skipTo(Activity context, Class<?> cls, Intent data) {
		if(data == null)
			data = new Intent();
		context.startActivity(data.setClass(context, cls));
		if(context.getClass()!=FourCenterActivity.class)
			context.finish();
	}

	public void skipToForResult(Activity context, Class<?> cls, int result, Intent data) {
		context.startActivityForResult(data.setClass(context, cls), result);
	}
}
