/*
 * Callback pair reporting completion or cancellation of a SetDocumentViewerConfigurationTask, with
 * no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceConfigListener {

    void onCompleted(SetDocumentViewerConfigurationTask source);

    void onCancelled(SetDocumentViewerConfigurationTask source);
}
