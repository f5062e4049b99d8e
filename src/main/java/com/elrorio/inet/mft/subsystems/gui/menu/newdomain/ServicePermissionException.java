/*
 * Thrown when a service permission check is denied; it carries the service descriptor's text.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

class ServicePermissionException extends Exception {

    ServicePermissionException(String message) {
        super(message);
    }

}
