/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dorvonia.gcwds;

public final class Manifest {

	public static final class permission {

		public static final String MIPUSH_RECEIVE = "com.dorvonia.gcwds.permission.MIPUSH_RECEIVE";

	}

}
