/*
 * Names a WlanPowerSocketSwitch variant and adds nothing but its display NAME.
 */
package com.lf.battman.charger.socket;

import com.lf.commons.i18n.Translations;

public class DelockWlanSocket extends WlanPowerSocketSwitch {

	public static final String NAME = "Delock WLAN Power Socket Switch (11827)";
	
	@Translations({})
	public DelockWlanSocket() {
		
	}
}
