/*
 * Stand-in for the framework type com.lf.commons.table.TableDataModel, which is not available here.
 * A table loader (see AbstractTableLoader) under the name BatteryEditPanel2 uses.
 */
package com.lf.commons.table;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;

public class TableDataModel extends AbstractTableLoader {

	public TableDataModel(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
