/*
 * Calls the drop zone panel makes on its controller: add, edit, delete and purge, each given the
 * panel, and a zone's display text by name.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

/**
 * What the drop zone panel asks of its controller.
 */
public interface DropZoneConfigController {

    void addZone(DropZoneConfigPanel panel);

    void editZone(DropZoneConfigPanel panel, DropZoneDescriptor descriptor);

    void deleteZone(DropZoneConfigPanel panel, String zoneName);

    void purgeZone(DropZoneConfigPanel panel, String zoneName);

    String getZoneDisplayValue(String zoneName);
}
