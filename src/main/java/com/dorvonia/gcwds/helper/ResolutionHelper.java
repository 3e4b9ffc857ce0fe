/*
 * Declares the ResolutionHelper class, which has no members.
 */
package com.dorvonia.gcwds.helper;

public class ResolutionHelper {
}
