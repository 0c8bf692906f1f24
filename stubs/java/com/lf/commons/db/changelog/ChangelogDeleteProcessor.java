/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogDeleteProcessor, which is not available here.
 */
package com.lf.commons.db.changelog;

public interface ChangelogDeleteProcessor {
}
