/*
 * Stand-in for the framework type com.lf.commons.table.TableUtils, which is not available here.
 * Helpers for table panels: a row's values by column name, the items of the Print and Barcode
 * drop-downs, and sizing the columns of new tables.
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class TableUtils {

	private TableUtils() {
	}

	/** The values of a row by column name (a null value is left out). */
	public static Hashtable<String, Object> toRowMap(Object[] row, ColumnDef[] columns) {
		return ColumnDefinition.toHashtable(row, columns);
	}

	/** The values of a row by column name. */
	public static HashMap<String, Object> toRowMap(Object[] row, ColumnDefinition[] columns) {
		return ColumnDefinition.toMap(row, columns);
	}

	public static Map<String, Object> toMap(Object[] row, ColumnDefinition[] columns) {
		return ColumnDefinition.toMap(row, columns);
	}

	public static PopupMenuItem[] createPrintMenu(TablePanel table) {
		return PrintMenu.create(table);
	}

	public static PopupMenuItem[] createPrintItems(TablePanel table) {
		return PrintMenu.create(table);
	}

	public static PopupMenuItem[] createPrintChoices(TablePanel table) {
		return PrintMenu.create(table);
	}

	public static PopupMenuItem[] createEnableCheck(TablePanel table) {
		return PrintMenu.create(table);
	}

	/**
	 * The items of the Barcode drop-down: a sheet of bar code labels, and bar code or name labels for
	 * 12, 18 and 24 mm tapes.
	 */
	public static PopupMenuItem[] createBarcodeItems(TablePanel table) {
		return new PopupMenuItem[] { new PopupMenuItem("Bar code sheet", "printBarcodePortrait", null, null, table),
				new PopupMenuItem("Bar code label, 12 mm tape", "printBarcodeTape12mm", null, null, table),
				new PopupMenuItem("Bar code label, 18 mm tape", "printBarcodeTape18mm", null, null, table),
				new PopupMenuItem("Bar code label, 24 mm tape", "printBarcodeTape24mm", null, null, table),
				new PopupMenuItem("Name label, 12 mm tape", "printNameOnlyTape12mm", null, null, table),
				new PopupMenuItem("Name label, 18 mm tape", "printNameOnlyTape18mm", null, null, table),
				new PopupMenuItem("Name label, 24 mm tape", "printNameOnlyTape24mm", null, null, table) };
	}

	/** Sizes the columns of the tables to their titles and first rows. */
	public static void initialize(TableComponent[] tables) {
		if (tables != null)
			for (TableComponent table : tables)
				if (table != null)
					table.initialize();
	}
}
