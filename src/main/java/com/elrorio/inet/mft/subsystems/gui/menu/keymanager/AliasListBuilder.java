/*
 * Forwards a button's action events to KeyPrintSource.fireApply, so a click reports the print view
 * to its controller.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AliasListBuilder implements ActionListener {

	final KeyPrintSource owner;
	
	AliasListBuilder(KeyPrintSource keyprintsource1) {
		super();
		owner = keyprintsource1;
	}

	public void actionPerformed(ActionEvent e) {
        owner.fireApply();
    }

}
