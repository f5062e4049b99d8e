/*
 * Callbacks that receive a ReportPreviewDialog when an item is added or removed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

public interface ReportListener {

    void onItemAdded(ReportPreviewDialog addition);

    void onItemRemoved(ReportPreviewDialog removal);

}
