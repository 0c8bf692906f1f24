/*
 * Stand-in for the framework type com.lf.commons.g.c.ComboBoxItems, which is not available here.
 */
package com.lf.commons.g.c;

public class ComboBoxItems {
}
