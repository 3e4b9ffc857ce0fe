/*
 * Checked exception created only through its implicit no-argument constructor, so it carries no
 * message or cause.
 */
package com.dorvonia.lib.download.exceptions;

/**
 * 当某类无法序列化时抛出的异常
 */
public class CannotSerializeException extends Exception {

    private static final long serialVersionUID = -2814946249532954335L;

}
