/*
 * Stand-in for the framework type com.lf.commons.laf.branding.Branding, which is not available here.
 */
package com.lf.commons.laf.branding;

public class Branding {
}
