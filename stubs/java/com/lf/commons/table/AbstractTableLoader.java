/*
 * Stand-in for the framework type com.lf.commons.table.AbstractTableLoader, which is not available here.
 * Loads the rows of a TablePanel page by page through a DatabaseConnector: the COUNT query gives the
 * total, the DATA query (both from SQLProviders, asked again at every load, so their placeholders take
 * the current row states, search and filter) gives the rows, of which the page's rows are kept. Each row
 * (its values in select order) goes through the row mapper/converter/transformer the caller set, while
 * the result set is still open (LOB values can still be read there).
 * The loaders, data sources and data models of the callers are this class under their names.
 */
package com.lf.commons.table;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class AbstractTableLoader {

	private final DatabaseConnector connector;
	private final SQLProvider countProvider;
	private final SQLProvider dataProvider;
	private UnaryOperator<Object[]> converter;

	private volatile int totalCount;
	private volatile int offset;
	private volatile int loaded;

	public AbstractTableLoader(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		this.connector = connector;
		this.countProvider = countProvider;
		this.dataProvider = dataProvider;
	}

	public DatabaseConnector getConnector() {
		return connector;
	}

	public void setRowMapper(RowMapper mapper) {
		converter = mapper == null ? null : mapper::mapRow;
	}

	public void setRowConverter(RowConverter rowConverter) {
		converter = rowConverter == null ? null : rowConverter::convertRow;
	}

	public void setConverter(RowConverter rowConverter) {
		setRowConverter(rowConverter);
	}

	public void setRowTransformer(RowTransformer transformer) {
		converter = transformer == null ? null : transformer::transform;
	}

	/** Rows the COUNT query gave at the last load. */
	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalRows() {
		return getTotalCount();
	}

	/** 1-based number of the first row of the loaded page, 0 when it is empty. */
	public int getFirstIndex() {
		return loaded == 0 ? 0 : offset + 1;
	}

	public int getFirstRow() {
		return getFirstIndex();
	}

	/** 1-based number of the last row of the loaded page. */
	public int getLastIndex() {
		return offset + loaded;
	}

	public int getLastRow() {
		return getLastIndex();
	}

	/**
	 * Loads one page.
	 *
	 * @param first 0-based number of the first row; beyond the end the last page is loaded
	 * @param limit rows per page, 0 or less for all rows
	 * @return the converted rows of the page
	 */
	public List<Object[]> load(int first, int limit) throws Exception {
		Connection connection = connector.getConnectionFromPool();
		try {
			int total = -1;
			if (countProvider != null) {
				try (Statement statement = connection.createStatement();
						ResultSet resultSet = statement.executeQuery(countProvider.getSQL())) {
					total = resultSet.next() ? resultSet.getInt(1) : 0;
				}
				if (limit > 0 && total > 0 && first >= total)
					first = (total - 1) / limit * limit;
			}
			first = Math.max(0, first);
			List<Object[]> rows = new ArrayList<>();
			try (Statement statement = connection.createStatement()) {
				if (limit > 0)
					statement.setMaxRows(first + limit);
				try (ResultSet resultSet = statement.executeQuery(dataProvider.getSQL())) {
					int columns = resultSet.getMetaData().getColumnCount();
					for (int index = 0; resultSet.next(); index++) {
						if (index < first)
							continue;
						Object[] values = new Object[columns];
						for (int column = 0; column < columns; column++)
							values[column] = resultSet.getObject(column + 1);
						rows.add(converter != null ? converter.apply(values) : values);
					}
				}
			}
			totalCount = total >= 0 ? total : first + rows.size();
			offset = first;
			loaded = rows.size();
			return rows;
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}

	/** Forgets the counts of the last load. */
	public void clear() {
		totalCount = 0;
		offset = 0;
		loaded = 0;
	}
}
