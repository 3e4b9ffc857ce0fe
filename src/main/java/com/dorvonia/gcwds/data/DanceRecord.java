/*
 * Holds a login flag, as 0 by default, and a date string.
 */
package com.dorvonia.gcwds.data;

public class DanceRecord {
    public int isLogin = 0;
    public String date;

}
