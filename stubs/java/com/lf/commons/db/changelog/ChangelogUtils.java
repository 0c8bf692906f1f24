/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogUtils, which is not available here.
 */
package com.lf.commons.db.changelog;

public class ChangelogUtils {
}
