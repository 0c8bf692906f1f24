/*
 * When focus leaves its component, this listener sets the owner's warranty date field to the order
 * date plus the period chosen in the warranty combo. Keys 6M and 1Y to 5Y add that many months or
 * years, and LT adds 100 years. Any other key leaves the field untouched.
 */
package com.lf.battman.battery;

import com.lf.commons.gui.combo.BatteryItem;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class ExpiryDateUpdater implements FocusListener {

    final BatteryEditPanel2 owner;

    ExpiryDateUpdater(final BatteryEditPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(final FocusEvent e) {
    }

    @Override
    public void focusLost(final FocusEvent e) {

        try {

            // A null order date makes setTime throw. That exception is swallowed, like a null
            // combo selection or a key that is not a String, and the field keeps its value.
            final Date orderDate = this.owner.orderDateField.getDate();

            final GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(orderDate);

            final String warranty = (String) ((BatteryItem) this.owner.warrantyCombo.getSelectedItem()).getKey();

            if (warranty.equals("6M")) {
                // Month arithmetic clamps the day, so the 31st plus six months lands on the last
                // day of a shorter target month.
                cal.add(Calendar.MONTH, 6);
            } else if (warranty.equals("1Y")) {
                cal.add(Calendar.YEAR, 1);
            } else if (warranty.equals("2Y")) {
                cal.add(Calendar.YEAR, 2);
            } else if (warranty.equals("3Y")) {
                cal.add(Calendar.YEAR, 3);
            } else if (warranty.equals("4Y")) {
                cal.add(Calendar.YEAR, 4);
            } else if (warranty.equals("5Y")) {
                cal.add(Calendar.YEAR, 5);
            } else if (warranty.equals("LT")) {
                cal.add(Calendar.YEAR, 100);
            } else {
                return;
            }

            final Date warrantyDate = new Date(cal.getTimeInMillis());
            this.owner.warrantyDateField.setDate(warrantyDate);

        } catch (final Exception ex) {
        }
    }

}
