/*
 * Stand-in for the framework type com.lf.commons.crypto.KeyUtils, which is not available here.
 */
package com.lf.commons.crypto;

public class KeyUtils {
}
