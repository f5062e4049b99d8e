/*
 * Sorts drop zone descriptors by zone name without regard to case, so "inbox" and "Inbox" compare
 * equal.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

import java.util.Comparator;

class DescriptorNameComparator implements Comparator<DropZoneDescriptor> {

    public int compare(DropZoneDescriptor first, DropZoneDescriptor second) {
        return first.getZoneName().compareToIgnoreCase(second.getZoneName());
    }
}
