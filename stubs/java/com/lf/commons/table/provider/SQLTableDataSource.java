/*
 * Stand-in for the framework type com.lf.commons.table.provider.SQLTableDataSource, which is not available here.
 * A table data source over the connector (see com.lf.commons.table.AbstractTableLoader).
 */
package com.lf.commons.table.provider;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.table.TableDataSource;

public class SQLTableDataSource extends TableDataSource {

	public SQLTableDataSource(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
