/*
 * Stand-in for the framework type com.lf.commons.license.CopyLimit, which is not available here.
 * A limit on the copies a licence allows; licence keys are such limits.
 */
package com.lf.commons.license;

public interface CopyLimit {
}
