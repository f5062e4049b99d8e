/*
 * Checked exception that ReportCreator throws when the trimmed report name is empty.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

class ReportNameEmptyException
    extends Exception {

    private ReportNameEmptyException() {
    }

    ReportNameEmptyException(CreationFailureToken token) {
        this();
    }
}
