/*
 * Checked exception with no members beyond a fixed serialVersionUID, so callers can only signal it
 * by type.
 */
package com.dorvonia.lib.download.exceptions;

public class ResolverNotFoundException extends Exception {

    private static final long serialVersionUID = -8603604812089693610L;

}
