/*
 * Checked exception that only wraps a cause; its message becomes cause.toString().
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

class HttpsAddressRequiredException extends Exception {

    HttpsAddressRequiredException(Throwable cause) {
        super(cause);
    }
}
