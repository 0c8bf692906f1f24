/*
 * Stand-in for the framework type com.lf.commons.installer.InstallerSupport, which is not available here.
 */
package com.lf.commons.installer;

public class InstallerSupport {
}
