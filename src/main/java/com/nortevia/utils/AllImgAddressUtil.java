package com.nortevia.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture folders of the device's storage, and thumbnails loaded off the main thread.
 */
public class AllImgAddressUtil {
	private Context context;

	public AllImgAddressUtil(Context context) {
		this.context = context;
	}

	/**
	 * The pictures that MediaStore knows, grouped by folder; when it knows none, the .jpg, .jpeg
	 * and .png files found under the external storage.
	 */
	public List<FileTraversal> localImgFileList() {
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				add(folders, new File(cursor.getString(0)));
			}
			cursor.close();
		}
		if (folders.isEmpty()) {
			walk(Environment.getExternalStorageDirectory(), folders);
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	private void add(Map<String, FileTraversal> folders, File picture) {
		File dir = picture.getParentFile();
		FileTraversal folder = folders.get(dir.getPath());
		if (folder == null) {
			folder = new FileTraversal();
			folder.filename = dir.getName();
			folders.put(dir.getPath(), folder);
		}
		folder.filecontent.add(picture.getPath());
	}

	private void walk(File dir, Map<String, FileTraversal> folders) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				if (!name.startsWith(".")) {
					walk(f, folders);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				add(folders, f);
			}
		}
	}

	/** Decodes a small thumbnail of path in the background and hands it to callBack on the main thread. */
	public void loadThumbnail(final ImageView imageView, final String path, final ImgCallBack callBack) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return CompressImg.getCompressPic(path, 200);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				callBack.resultImgCall(imageView, bitmap);
			}
		}.execute();
	}
}
