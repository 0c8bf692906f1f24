/*
 * Stand-in for the framework type com.lf.commons.net.ConnectionManager, which is not available here.
 */
package com.lf.commons.net;

public class ConnectionManager {
}
