/*
 * Stand-in for the framework type com.lf.commons.table.model.DatabaseTableModel, which is not available here.
 * A table data model over the connector (see com.lf.commons.table.AbstractTableLoader).
 */
package com.lf.commons.table.model;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.table.TableDataModel;

public class DatabaseTableModel extends TableDataModel {

	public DatabaseTableModel(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
