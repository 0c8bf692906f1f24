/*
 * An EnerGeniePowerSwitch for the WLAN model that adds only its display NAME.
 */
package com.lf.battman.charger.socket;

import com.lf.commons.i18n.Translations;

public class EnerGenieWlanSocket extends EnerGeniePowerSwitch {

	public static final String NAME = "EnerGenie EG-PMS2-WLAN";
	
	@Translations({})
	public EnerGenieWlanSocket() {
		
	}
}
