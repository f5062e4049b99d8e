package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;

/**
 * Lets the user pick one of the domain's groups by name.
 */
public interface GroupEditor {

    /**
     * Throws CancellationException when the user gives up, so the result is never a silent null.
     */
    Group edit(Group group, Group[] groups) throws CancellationException;
}
