/*
 * Checked exception that only wraps a cause; its message becomes cause.toString().
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

class DefaultDomainRequiredException extends Exception {

    DefaultDomainRequiredException(Throwable cause) {
        super(cause);
    }
}
