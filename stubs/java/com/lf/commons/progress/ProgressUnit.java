/*
 * Stand-in for the framework type com.lf.commons.progress.ProgressUnit, which is not available here.
 */
package com.lf.commons.progress;

public class ProgressUnit {
}
