/*
 * Stand-in for the framework type com.lf.commons.util.QuotedJoiner, which is not available here.
 */
package com.lf.commons.util;

public class QuotedJoiner {
}
