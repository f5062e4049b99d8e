/*
 * Callback for a ReportFormatTask: either a content string with its content type, or a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

public interface ReportFormatListener {

    //region Methods 
    void formatSelected(ReportFormatTask task, String content, String contentType);


    void formatCancelled(ReportFormatTask task);


}
