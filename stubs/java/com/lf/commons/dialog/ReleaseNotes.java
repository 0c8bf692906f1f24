/*
 * Stand-in for the framework type com.lf.commons.dialog.ReleaseNotes, which is not available here.
 */
package com.lf.commons.dialog;

public class ReleaseNotes {
}
