/*
 * Callbacks for when an administrator view is shown or hidden, and for removing one given
 * administrator.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;

public interface AdministratorActionHandler {

    void onShown();

    void removeAdministrator(Administrator administrator);

    void onHidden();
}
