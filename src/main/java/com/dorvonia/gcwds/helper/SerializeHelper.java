/*
 * Writes one object to a file with Java serialization and reads it back. set replaces any existing
 * file, and get returns null on any failure, so callers must cast the result and handle null.
 */
package com.dorvonia.gcwds.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeHelper {
	/**
	 * obj and everything it references must be Serializable; otherwise the exception is only
	 * printed, and the file may be left empty or partial.
	 */
	public static void set(Object obj, String path) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			// Closing the object stream also closes the file stream beneath it and pushes out the
			// buffered bytes.
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static interface SerializeListener {
		
	}
	
	public static Object get(String path) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		
		try {
			fis = new FileInputStream(path);
			ois = new ObjectInputStream(fis);
			// A missing file, corrupt data or an unknown class is printed and leaves obj null.
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
}
