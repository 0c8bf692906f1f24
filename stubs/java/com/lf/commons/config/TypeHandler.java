/*
 * Stand-in for the framework type com.lf.commons.config.TypeHandler, which is not available here.
 */
package com.lf.commons.config;

public interface TypeHandler {
}
