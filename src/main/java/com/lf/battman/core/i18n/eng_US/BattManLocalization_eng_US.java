package com.lf.battman.core.i18n.eng_US;

import com.lf.battman.i18n.spi.BattManLocalization;

/**
 * The American English localization, the program's default locale.
 */
public class BattManLocalization_eng_US implements BattManLocalization {

	@Override
	public String getLocaleCode() {
		// The code equals the package name suffix, eng_US.
		return "eng_US";
	}

}
