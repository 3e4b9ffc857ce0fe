/*
 * Holds one named request parameter, either text or a file. isFile records which constructor was
 * used, and the other of value and file stays null.
 */
package com.dorvonia.protocol.utils;

import java.io.File;

public class NameValue {
	String name;
	String value;
	File file;
	boolean isFile;
	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
		this.isFile = false;
	}

	public NameValue(String name, File value) {
		this.name = name;
		this.file = value;
		this.isFile = true;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public File getFile() {
		return file;
	}

	public boolean isFile() {
		return isFile;
	}

	@Override
	public String toString() {
		return name + "=" + (isFile ? "[File " + file.getName() + "]" : value);
	}
}
