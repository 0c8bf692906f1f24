/*
 * Swing action carrying the given title that calls changeRowState('D') on the owning
 * MeasurementPanel when fired.
 */
package com.lf.battman.battery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GroupShortcutAction extends AbstractAction {

    final MeasurementPanel owner;

    GroupShortcutAction(final MeasurementPanel owner, final String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.owner.changeRowState('D');
    }
}
