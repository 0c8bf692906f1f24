/*
 * Stand-in for the framework type com.lf.commons.core.CommonsSettings, which is not available here.
 */
package com.lf.commons.core;

public class CommonsSettings {
}
