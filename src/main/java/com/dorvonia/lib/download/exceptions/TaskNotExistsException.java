/*
 * Checked exception carrying only its serialVersionUID; callers tell it apart by type alone.
 */
package com.dorvonia.lib.download.exceptions;

/**
 * 当某个任务不存在时抛出此异常
 *
 */
public class TaskNotExistsException extends Exception {

    private static final long serialVersionUID = 1L;

}
