/*
 * Contract for filling a VideoTask's download URL and path asynchronously, reporting through the
 * listener.
 */
package com.dorvonia.gcwds.logic.video;

import com.dorvonia.gcwds.listener.CompleteListener;

public interface TaskResolverInterface {

	void resolve(VideoTask task, CompleteListener listener);
	
}
