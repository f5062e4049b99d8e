package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The key file Browse button of the FTP and the SFTP resource panels. */
class KeyFileBrowseListener implements ActionListener {

    /**
     * Bound once in a constructor, because the two panels name their browse method differently.
     */
    private final Runnable target;

    KeyFileBrowseListener(FtpResourcePanel panel) {
        target = panel::showKeyFileDialog;
    }

    KeyFileBrowseListener(SftpResourcePanel panel) {
        target = panel::browseKeyFile;
    }

    public void actionPerformed(ActionEvent e) {
        target.run();
    }
}
