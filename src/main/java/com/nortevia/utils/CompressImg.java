package com.nortevia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: downsampled previews, compressed copies for upload in a temp folder of their
 * own, and clearing that folder or the downloaded files.
 */
public class CompressImg {
	public static String tempPath = Environment.getExternalStorageDirectory() + "/NorteVia/TempImg";

	/** The picture at path downsampled so that its longer side is at most 800 pixels. */
	public static Bitmap getCompressPic(String path) {
		return getCompressPic(path, 800);
	}

	/** The picture at path downsampled by a power of two so that its longer side is at most size. */
	public static Bitmap getCompressPic(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longer / sample > size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A JPEG copy of the picture at path, compressed into the temp folder as fileName; null on failure. */
	public static File saveMyBitmap(String fileName, String path) {
		File dir = new File(tempPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		Bitmap bitmap = getCompressPic(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Deletes the compressed copies; true when none is left. */
	public static boolean deleteFile() {
		return deleteFiles(tempPath);
	}

	/** Deletes the files downloaded into HttpDownLoad's folder. */
	public static void clearTextFile() {
		deleteFiles(HttpDownLoad.rootPath);
	}

	private static boolean deleteFiles(String path) {
		boolean done = true;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				done &= f.delete();
			}
		}
		return done;
	}
}
