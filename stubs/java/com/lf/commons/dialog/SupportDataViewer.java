/*
 * Stand-in for the framework type com.lf.commons.dialog.SupportDataViewer, which is not available here.
 */
package com.lf.commons.dialog;

public class SupportDataViewer {
}
