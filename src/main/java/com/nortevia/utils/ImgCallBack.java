/*
 * Callback that hands back a loaded Bitmap together with the ImageView it targets.
 */
package com.nortevia.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
