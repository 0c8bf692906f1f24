/*
 * Every list selection change, adjusting events included, queues owner.updateButtonStates on the
 * Swing event thread with invokeLater rather than calling it directly.
 */
package com.lf.battman.battery;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener implements ListSelectionListener {

    final BatteryEditPanel2 owner;

    SelectionRefreshListener(final BatteryEditPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        SwingUtilities.invokeLater(() -> owner.updateButtonStates());
    }

}
