/*
 * Runnable that reselects the slot, program and status combos of a MeasurementEditPanel. It takes
 * the values from the MXDVBAY, MXPROGRAM and MXSTATUS columns of the panel's current resultSet
 * row.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;

class RestoreSelectionsTask implements Runnable {

    final MeasurementEditPanel owner;

    RestoreSelectionsTask(final MeasurementEditPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // One try covers all three steps. An exception while restoring the slot, such as a failed
        // column read, therefore skips program and status too and is only logged.
        try {

            // restore selected slot
            String slot = owner.resultSet.getString("MXDVBAY");
            // Null columns are skipped. Values are trimmed so that surrounding spaces do not stop
            // findItem from matching.
            if (slot != null) {
                slot = slot.trim();
                final BatteryItem slots = ComboBoxUtils.findItem(owner.slotCombo, slot);
                // With no matching item, the combo keeps its current selection.
                if (slots != null) {
                    owner.slotCombo.setSelectedItem(slots);
                }
            }

            // restore selected program
            String program = owner.resultSet.getString("MXPROGRAM");
            if (program != null) {
                program = program.trim();
                final BatteryItem programs = ComboBoxUtils.findItem(owner.programCombo, program);
                if (programs != null) {
                    owner.programCombo.setSelectedItem(programs);
                }
            }

            // restore selected status
            String status = owner.resultSet.getString("MXSTATUS");
            if (status != null) {
                status = status.trim();
                final BatteryItem stati = ComboBoxUtils.findItem(owner.statusCombo, status);
                if (stati != null) {
                    owner.statusCombo.setSelectedItem(stati);
                }
            }

        } catch (final Exception ex) {
            BattmanApplication.logException(ex);
        }

    }

}
