/*
 * Stand-in for the framework type com.lf.commons.license.License, which is not available here.
 */
package com.lf.commons.license;

public class License {
}
