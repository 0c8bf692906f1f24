/*
 * Stand-in for the framework type com.lf.commons.docking.WindowParamDef, which is not available here.
 */
package com.lf.commons.docking;

public class WindowParamDef {
}
