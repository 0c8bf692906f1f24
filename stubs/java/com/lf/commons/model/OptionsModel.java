/*
 * Stand-in for the framework type com.lf.commons.model.OptionsModel, which is not available here.
 */
package com.lf.commons.model;

public class OptionsModel {
}
