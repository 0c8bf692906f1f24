/*
 * Stand-in for the framework type com.lf.commons.deploy.WebStart, which is not available here.
 */
package com.lf.commons.deploy;

public class WebStart {
}
