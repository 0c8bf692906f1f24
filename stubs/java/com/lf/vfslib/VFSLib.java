/*
 * Stand-in for the framework type com.lf.vfslib.VFSLib, which is not available here.
 */
package com.lf.vfslib;

public class VFSLib {
}
