/*
 * Stand-in for the framework type com.lf.commons.util.ObjectUtils2, which is not available here.
 */
package com.lf.commons.util;

public class ObjectUtils2 {
}
