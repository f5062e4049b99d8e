/*
 * View contract that joins the expression list view with an enabled flag a controller can read and
 * set.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.subsystems.gui.ViewHost;

public interface BannedFilesView  extends ExpressionsView, ViewHost {

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
