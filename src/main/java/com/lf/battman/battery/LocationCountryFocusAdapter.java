/*
 * When the country combo of a LocationEditor loses focus, this adapter may fill the localized
 * country field. It writes the name of the selected country code, in the application's current
 * language, into that field if the field is empty.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.core.Commons;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.i18n.CountryCodes;
import com.lf.commons.i18n.I18nServices;
import com.lf.commons.i18n.Language;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class LocationCountryFocusAdapter extends FocusAdapter {

    final LocationEditor owner;

    LocationCountryFocusAdapter(final LocationEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        try {
            final BatteryItem selected = (BatteryItem) owner.countryCodeCombo.getSelectedItem();
            // This runs only for a non-blank code and an empty name field, so a name that is
            // already present is never overwritten. A key that is not a String throws, and the
            // exception is logged.
            if (selected != null && !((String) selected.getKey()).trim().isEmpty() && owner.historyField_LOCOUNTRY_I18N.getText().trim().isEmpty()) {
                final CountryCodes isoCodes = (CountryCodes) I18nServices.getInstance().request(I18nServices.COUNTRY_CODES);
                final Language locale = Commons.getInstance().getLanguage();
                final String countryName = isoCodes.getCountryName((String) selected.getKey(), locale);
                owner.historyField_LOCOUNTRY_I18N.setText(countryName);
            }
        } catch (final Exception ex) {
            BattmanApplication.logException(ex);
        }
    }

}
