/*
 * Swing action labelled with the given name; firing it calls onOKAction on the NewDomainWizard,
 * and the event is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NewDomainOkAction extends AbstractAction {
    final NewDomainWizard wizard;

    NewDomainOkAction(NewDomainWizard wizard, String actionName) {
        super(actionName);
        this.wizard = wizard;
    }

    public void actionPerformed(ActionEvent e) {
        wizard.onOKAction();
    }
}
