/*
 * An EnerGeniePowerSwitch for the LAN model that adds only its display NAME.
 */
package com.lf.battman.charger.socket;

import com.lf.commons.i18n.Translations;

public class EnerGenieLanSocket extends EnerGeniePowerSwitch {

	public static final String NAME = "EnerGenie EG-PMS2-LAN";
	
	@Translations({})
	public EnerGenieLanSocket() {
		
	}
}
