/*
 * Stand-in for the framework type com.lf.commons.config.handler.JDBCConfigurationHandler, which is not available here.
 */
package com.lf.commons.config.handler;

public class JDBCConfigurationHandler {
}
