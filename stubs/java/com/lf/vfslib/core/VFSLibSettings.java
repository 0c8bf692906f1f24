/*
 * Stand-in for the framework type com.lf.vfslib.core.VFSLibSettings, which is not available here.
 */
package com.lf.vfslib.core;

public class VFSLibSettings {
}
