/*
 * A small working replacement of microlog4android's FileAppender: appends each formatted line to its file. A
 * relative file name is taken in the external storage directory. The file is opened for every line, so it may
 * be renamed or removed between lines.
 */
package com.google.code.microlog4android.appender;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileAppender extends Appender {

	private String fileName = "microlog.txt";
	private boolean append;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	protected void write(String line) throws IOException {
		File file = new File(fileName);
		if (!file.isAbsolute())
			file = new File(Environment.getExternalStorageDirectory(), fileName);
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write((line + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// Without append only the first line of this run starts the file anew.
		append = true;
	}
}
