/*
 * Stand-in for the framework type com.lf.commons.license.CopyLimit, which is not available here.
 */
package com.lf.commons.license;

public class CopyLimit {
}
