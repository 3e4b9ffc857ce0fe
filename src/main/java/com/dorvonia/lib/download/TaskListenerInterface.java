/*
 * Callbacks keyed by task id, covering adds, removals, byte progress and old-to-new status
 * transitions.
 */
package com.dorvonia.lib.download;

public interface TaskListenerInterface {

	public void added(String id);

	public void removed(String id);

	public void progressChanged(String id, double progress, long downloadLength, long totalLength);

	public void statusChanged(String id, Status status, Status old);

}
