package com.nortevia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a downloaded stream to a file on the storage.
 */
public class FileUtil {

	public boolean isFileExist(String fullPath) {
		return new File(fullPath).exists();
	}

	/** Writes in to dir/fileName, making dir if needed; null on failure. */
	public File writeToSDCard(String dir, String fileName, InputStream in) {
		File file = new File(dir, fileName);
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
