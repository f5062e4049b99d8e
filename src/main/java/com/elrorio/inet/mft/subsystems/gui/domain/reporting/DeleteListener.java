/*
 * Receives the outcome of a delete prompt: confirmed with the report, cancelled, or aborted.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface DeleteListener {

    void onDeleteConfirmed(Report report);

    void onDeleteCancelled();

    void onDeleteAborted();

}
