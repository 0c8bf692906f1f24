package com.lf.battman.i18n.spi;

/**
 * Service of one localization of the program, found through ServiceLoader. An implementation
 * is named &lt;i18n package&gt;.&lt;locale&gt;.BattManLocalization_&lt;locale&gt; and lies in the folder that
 * holds the texts of its locale.
 */
public interface BattManLocalization {

	/**
	 * The locale served, e.g. "eng_US".
	 */
	String getLocaleCode();

}
