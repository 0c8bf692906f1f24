/*
 * Stand-in for the framework type com.lf.commons.s.DeviceLogger, which is not available here.
 */
package com.lf.commons.s;

public class DeviceLogger {
}
