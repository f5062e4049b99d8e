/*
 * Checked exception whose message is the descriptor's toString; a null descriptor throws
 * NullPointerException instead.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class ServiceNotLicensedException extends Exception {

    ServiceNotLicensedException(ServiceDescriptor descriptor) {
        super(descriptor.toString());
    }
}
