/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.dorvonia.gcwds.executor;

public class ExecutorHelper {
}
