/*
 * Stand-in for the install4j installer API (com.install4j.api.update.UpdateScheduleRegistry). The program
 * is not installed by install4j here, so the registry only keeps the schedule it is given for this run.
 */
package com.install4j.api.update;

public class UpdateScheduleRegistry {

	private static UpdateSchedule schedule;

	public static synchronized void setUpdateSchedule(UpdateSchedule updateSchedule) {
		schedule = updateSchedule;
	}

	public static synchronized UpdateSchedule getUpdateSchedule() {
		return schedule;
	}
}
