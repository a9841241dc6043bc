/*
 * Downloads files over HttpURLConnection into a folder on external storage, sending
 * QHApplication's userId and signature as cookies together with its Referer. getInputStreamFromUrl
 * opens each request and returns null on failure. The download methods write the stream to a file
 * under rootPath, or under a given path, and report the outcome as a string, an int or a result
 * code, deleting the partial file on error.
 */
package com.nortevia.utils;

import android.os.Environment;
import android.util.Log;

import com.nortevia.base.QHApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownLoad {
	private String TAG = "HttpDownLoad";
	/**
	 * Belongs to the instance and is overwritten on every getInputStreamFromUrl call.
	 */
	private URL url = null;
	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIME_OUT = 10000;
	public static String rootPath = Environment.getExternalStorageDirectory()
			+ "/NorteVia/DownFile";

	public String getRootPath() {
		return rootPath;
	}

	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlStr
	 * @return InputStream
	 */
	public InputStream getInputStreamFromUrl(String urlStr) {
		InputStream inputStream = null;
		HttpURLConnection urlConn = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setReadTimeout(TIME_OUT);
			urlConn.setConnectTimeout(TIME_OUT);
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			urlConn.setRequestProperty("connection", "keep-alive");

			urlConn.setRequestProperty("Cookie", "userId="
					+ QHApplication.application.getCurrentUserId() + ";signature="
					+ QHApplication.application.getSignature());
			urlConn.setRequestProperty("Referer",
					QHApplication.application.getReferer());

			// The returned stream belongs to the caller, who must close it; null is returned after
			// a printed exception.
			inputStream = urlConn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Creates rootPath and an empty file when they are absent, and returns the File even if
	 * creation failed, since the IOException is only printed.
	 */
	public File RootFileIsExist(String textFileName) {
		File rootFile = new File(rootPath);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		File file = new File(rootPath + "/" + textFileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public String download(String urlStr, String textFileName) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		String result = null;
		BufferedReader buffer = null;
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(rootPath + "/"
					+ textFileName));
			// A null stream from a failed request makes InputStreamReader throw, and the catch
			// deletes the file and leaves result null.
			buffer = new BufferedReader(new InputStreamReader(
					getInputStreamFromUrl(urlStr), "GBK"));
			// Text is decoded as GBK and written in FileWriter's platform charset; each line gets
			// a newline in the file but none in the result, so "a\nb" is saved as two lines and
			// returned as "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
				out.write(line);
				out.newLine();
				out.flush();
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败的文件不留下，否则下次会当作已下载的文件打开
			new File(rootPath + "/" + textFileName).delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing also yields null, even after a full read.
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns 1 when the whole stream is copied. Returns 0 on any exception, including a null
	 * stream from a failed request, after deleting the partial file.
	 */
	public int downloadWord(String urlStr, String textFileName) {
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			try {
				inputStream = getInputStreamFromUrl(urlStr);

				output = new FileOutputStream(RootFileIsExist(textFileName));
				
				byte buffer[] = new byte[1024];

				int len;
				while (true) 
				{
					len = inputStream.read(buffer);  
		        	if(len==-1)  
		            break;  
		        	output.write(buffer,0,len);  
				}
				output.flush();
				return 1;
			} catch (Exception e) {
				Log.w(TAG, "download Error");
				new File(rootPath + "/" + textFileName).delete();
				return 0;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * path is joined to fileName with no separator, so it must end with one; an existing file
	 * returns fileExist without any request.
	 */
	public String download(String urlStr, String path, String fileName) {
		// 得到输入流
		InputStream inputStream = null;
		try {
			FileUtil fileUtils = new FileUtil();
			// 文件已存在
			if (fileUtils.isFileExist(path + fileName)) {

				return "fileExist";
			} else {
				// 下载文件
				inputStream = getInputStreamFromUrl(urlStr);
				// 将输入流写入SD卡
				File resultFile = fileUtils.writeToSDCard(path, fileName,
						inputStream);
				if (resultFile == null) {
					return "downloadError";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "downloadError";
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "downloadOk";
	}

	/**
	 * A null name checks whether the rootPath folder itself exists.
	 */
	public static boolean isFileExist(String fileName) {
		File file;
		if (fileName != null) {
			file = new File(rootPath + "/" + fileName);
		} else {
			file = new File(rootPath);
		}
		return file.exists();
	}
}
