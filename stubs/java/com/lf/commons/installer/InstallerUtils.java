/*
 * Stand-in for the framework type com.lf.commons.installer.InstallerUtils, which is not available here.
 */
package com.lf.commons.installer;

public class InstallerUtils {
}
