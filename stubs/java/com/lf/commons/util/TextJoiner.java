/*
 * Stand-in for the framework type com.lf.commons.util.TextJoiner, which is not available here.
 */
package com.lf.commons.util;

public class TextJoiner {
}
