/*
 * Hands every action event it receives to the owning IpAccessRulesPanel's moveRuleUp method and
 * never looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpAction implements ActionListener {

    final IpAccessRulesPanel owner;

    MoveUpAction(IpAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.moveRuleUp();
    }
}
