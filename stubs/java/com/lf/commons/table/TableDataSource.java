/*
 * Stand-in for the framework type com.lf.commons.table.TableDataSource, which is not available here.
 * A table loader (see AbstractTableLoader) under the name DeviceCustom and MeasurementPanel use.
 */
package com.lf.commons.table;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;

public class TableDataSource extends AbstractTableLoader {

	public TableDataSource(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
