package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {
    final NewDomainWizard wizard;

    OkAction(NewDomainWizard wizard, String actionName) {
        super(actionName);
        this.wizard = wizard;
    }

    public void actionPerformed(ActionEvent e) {
        wizard.onOKAction();
    }
}
