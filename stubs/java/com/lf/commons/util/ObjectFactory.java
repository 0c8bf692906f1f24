/*
 * Stand-in for the framework type com.lf.commons.util.ObjectFactory, which is not available here.
 */
package com.lf.commons.util;

public class ObjectFactory {
}
