package com.dorvonia.gcwds.helper;

import com.dorvonia.gcwds.debug.Console;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class IOHelper {
	/**
	 * 复制文件
	 * @param source
	 * @param destination
	 */
	public static void copyFile(File source, File destination) {
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		
		// If either side is a directory, nothing is copied and nothing is reported.
		if (source.isDirectory() || destination.isDirectory()) {
			return;
		}
		
		try {
			fileIn = new FileInputStream(source);
			fileOut = new FileOutputStream(destination);
			
			int read = -1;
			byte[] buffer = new byte[512 * 1024];
			
			while ((read = fileIn.read(buffer)) != -1) {
				fileOut.write(buffer, 0, read);
				fileOut.flush();
			}
			
		} catch (Exception e) {
			// Failures are logged and rethrown unchecked so the caller can tell a failed copy. The destination
			// may be left partly written.
			Console.printStackTrace(e);
			throw new RuntimeException(e);
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception e) {}
			}
			if (fileOut != null) {
				try {
					fileOut.flush();
					fileOut.close();
				} catch (Exception e) {}
			}
		}
		
	}
}
