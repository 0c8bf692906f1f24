/*
 * Stand-in for the framework type com.lf.commons.data.ResultTable, which is not available here.
 */
package com.lf.commons.data;

public class ResultTable {
}
