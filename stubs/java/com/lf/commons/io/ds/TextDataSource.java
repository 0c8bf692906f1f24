/*
 * Stand-in for the framework type com.lf.commons.io.ds.TextDataSource, which is not available here.
 */
package com.lf.commons.io.ds;

public class TextDataSource {
}
