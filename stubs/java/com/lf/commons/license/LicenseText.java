/*
 * Stand-in for the framework type com.lf.commons.license.LicenseText, which is not available here.
 */
package com.lf.commons.license;

public class LicenseText {
}
