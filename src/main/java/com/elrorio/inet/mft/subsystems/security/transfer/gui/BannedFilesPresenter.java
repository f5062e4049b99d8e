/*
 * Controller contract for the banned-files view, adding add and delete operations on an
 * ExpressionsView.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.subsystems.gui.ViewController;

public interface BannedFilesPresenter extends ViewController<BannedFilesView> {

    void add(ExpressionsView view);

    void delete(ExpressionsView view);
}
