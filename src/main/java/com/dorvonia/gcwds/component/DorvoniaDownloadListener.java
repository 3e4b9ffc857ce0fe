/*
 * Implements the X5 download listener with a callback that does nothing, so download-start events
 * are ignored.
 */
package com.dorvonia.gcwds.component;

import com.tencent.smtt.sdk.DownloadListener;

public class DorvoniaDownloadListener implements DownloadListener {

	@Override
	public void onDownloadStart(String arg0, String arg1, String arg2,
			String arg3, long arg4) {
	}

}
