// Stand-in for the install4j installer API (not served by any registry): the base class of an
// installer action, which the installer program calls with its context.
package com.install4j.api.actions;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractInstallAction {

    public abstract boolean install(InstallerContext context) throws UserCanceledException;
}
