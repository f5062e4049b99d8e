/*
 * Checked exception that ReportCreator throws when a new report name matches an existing one,
 * ignoring case.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

class DuplicateReportNameException
    extends Exception {

    private DuplicateReportNameException() {
    }

    DuplicateReportNameException(CreationFailureToken token) {
        this();
    }
}
