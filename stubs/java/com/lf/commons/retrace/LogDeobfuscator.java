/*
 * Stand-in for the framework type com.lf.commons.retrace.LogDeobfuscator, which is not available here.
 */
package com.lf.commons.retrace;

public class LogDeobfuscator {
}
