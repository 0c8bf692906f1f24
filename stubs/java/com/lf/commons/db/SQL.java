/*
 * Stand-in for the framework type com.lf.commons.db.SQL, which is not available here.
 * Carries the default (Apache Derby) SQL statements of a class; read at run time by
 * DBUtils.getSQLStatementFromAnnotation.
 */
package com.lf.commons.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQL {

	Statement[] value();

	/**
	 * One statement. rpatterns/rvalues are comma separated example substitutions (a value in double
	 * quotes may hold commas) used to try the statement out; they are not applied at run time.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({})
	public @interface Statement {

		String id();

		String value();

		String rpatterns() default "";

		String rvalues() default "";

		boolean replace() default false;

		/** "CONCUR_READ_ONLY" or "CONCUR_UPDATABLE" */
		String concurrency() default "CONCUR_READ_ONLY";

		/** "executeQuery" or "executeUpdate" */
		String method() default "executeQuery";

		boolean test() default true;
	}
}
