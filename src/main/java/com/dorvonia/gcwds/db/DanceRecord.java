/*
 * Plain record pairing a login flag, 0 by default, with a date string.
 */
package com.dorvonia.gcwds.db;

public class DanceRecord {
	public int isLogin = 0;
	public String date;
}
