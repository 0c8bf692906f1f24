/*
 * Stand-in for the framework type com.lf.commons.util.JoinedString, which is not available here.
 */
package com.lf.commons.util;

public class JoinedString {
}
