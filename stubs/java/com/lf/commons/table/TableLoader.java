/*
 * Stand-in for the framework type com.lf.commons.table.TableLoader, which is not available here.
 * A table loader (see AbstractTableLoader): COUNT and DATA query providers, row conversion, paging.
 */
package com.lf.commons.table;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;

public class TableLoader extends AbstractTableLoader {

	public TableLoader(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
