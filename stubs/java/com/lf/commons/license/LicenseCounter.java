/*
 * Stand-in for the framework type com.lf.commons.license.LicenseCounter, which is not available here.
 * Counts the licensed copies; the licence manager is one.
 */
package com.lf.commons.license;

public interface LicenseCounter {
}
