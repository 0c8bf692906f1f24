/*
 * Stand-in for the install4j installer API (com.install4j.api.update.UpdateSchedule), which is not
 * available here: the schedules the program offers for its update check.
 */
package com.install4j.api.update;

public enum UpdateSchedule {
	ON_EVERY_START, DAILY, WEEKLY, MONTHLY, NEVER
}
