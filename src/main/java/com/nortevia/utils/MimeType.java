package com.nortevia.utils;

import java.io.File;

/**
 * The MIME type of a comment's file by its extension, for opening it with ACTION_VIEW.
 */
public class MimeType {
	private static final String[][] TYPES = {
			{ ".txt", "text/plain" },
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".pdf", "application/pdf" } };

	public static String getMIMEType(File file) {
		String name = file.getName().toLowerCase();
		for (String[] type : TYPES) {
			if (name.endsWith(type[0])) {
				return type[1];
			}
		}
		return "*/*";
	}
}
