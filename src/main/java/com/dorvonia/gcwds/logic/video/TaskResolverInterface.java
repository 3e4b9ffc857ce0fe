package com.dorvonia.gcwds.logic.video;

import com.dorvonia.gcwds.framework.CompleteListener;

public interface TaskResolverInterface {

	void resolve(VideoTask task, CompleteListener listener);
	
}
