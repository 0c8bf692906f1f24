/*
 * Swing action carrying the given title that calls changeLifecycleState('D') on the owning
 * BatteryEditPanel2 when fired.
 */
package com.lf.battman.battery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ItemShortcutAction extends AbstractAction {

    final BatteryEditPanel2 owner;

    ItemShortcutAction(final BatteryEditPanel2 owner, final String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.owner.changeLifecycleState('D');
    }
}
