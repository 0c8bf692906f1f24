package com.lf.battman.docking.db;

import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.i18n.Translations;

/**
 * A special database session window which can be populated with tabs that
 * contain data from the database.
 */
public class BattManDatabaseSessionWindow extends DatabaseSessionWindow {

	@Translations(entries={})
	public BattManDatabaseSessionWindow() {
		// Adds no translation entries of its own.
		super();
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// Only hands clean-up to the parent window class.
		super.finalize();
	}
}
