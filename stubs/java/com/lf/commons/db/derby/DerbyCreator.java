/*
 * Stand-in for the framework type com.lf.commons.db.derby.DerbyCreator, which is not available here.
 */
package com.lf.commons.db.derby;

public class DerbyCreator {
}
