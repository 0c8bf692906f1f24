/*
 * Stand-in for the framework type com.lf.commons.db.update.SchemaProps, which is not available here.
 */
package com.lf.commons.db.update;

public class SchemaProps {
}
