/*
 * Stand-in for the framework type com.lf.vfslib.lang.JavaUtils, which is not available here.
 */
package com.lf.vfslib.lang;

public class JavaUtils {
}
