/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogInsertProcessor, which is not available here.
 */
package com.lf.commons.db.changelog;

public interface ChangelogInsertProcessor {
}
