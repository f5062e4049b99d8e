/*
 * Window listener that turns a closing window into contentDialog.cancel, so closing acts the same
 * as cancelling.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final ContentDialog contentDialog;

    WindowCloseAdapter(ContentDialog contentDialog) {
        this.contentDialog = contentDialog;

    }

    public void windowClosing(WindowEvent e) {
        contentDialog.cancel();
    }
}
