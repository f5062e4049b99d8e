/*
 * Predicate that accepts a descriptor whose zone name equals the given name exactly; unlike the
 * comparator, case matters, so "Inbox" does not match "inbox".
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

class DescriptorNameMatcher extends UnaryPredicate<DropZoneDescriptor> {
    private final String zoneName;

    DescriptorNameMatcher(String zoneName) {
        this.zoneName = zoneName;
    }

    public boolean evaluate(DropZoneDescriptor descriptor) {
        return descriptor.getZoneName().equals(zoneName);
    }
}
