/*
 * Stand-in for the framework type com.lf.commons.docking.search.DBTableSearchOptionsPanel, which is not available here.
 */
package com.lf.commons.docking.search;

public class DBTableSearchOptionsPanel {
}
