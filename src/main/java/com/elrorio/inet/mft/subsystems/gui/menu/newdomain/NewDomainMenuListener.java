/*
 * Receives the user's confirm or cancel from a NewDomainMenu, with that menu as the source.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

public interface NewDomainMenuListener {

    void onConfirm(NewDomainMenu menu);
    
    void onCancel(NewDomainMenu menu);

}
