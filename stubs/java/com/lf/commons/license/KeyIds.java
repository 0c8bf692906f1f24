/*
 * Stand-in for the framework type com.lf.commons.license.KeyIds, which is not available here.
 */
package com.lf.commons.license;

public class KeyIds {
}
