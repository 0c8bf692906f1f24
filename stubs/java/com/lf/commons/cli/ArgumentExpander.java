/*
 * Stand-in for the framework type com.lf.commons.cli.ArgumentExpander, which is not available here.
 */
package com.lf.commons.cli;

public class ArgumentExpander {
}
