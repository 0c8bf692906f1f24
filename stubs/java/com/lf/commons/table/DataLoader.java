/*
 * Stand-in for the framework type com.lf.commons.table.DataLoader, which is not available here.
 * A table loader (see AbstractTableLoader) under the name LocationTab and OrganizationTab use.
 */
package com.lf.commons.table;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;

public class DataLoader extends TableLoader {

	public DataLoader(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
