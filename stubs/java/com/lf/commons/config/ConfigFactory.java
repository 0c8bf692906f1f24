/*
 * Stand-in for the framework type com.lf.commons.config.ConfigFactory, which is not available here.
 */
package com.lf.commons.config;

public class ConfigFactory {
}
