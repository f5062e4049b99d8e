/*
 * Checked exception with no message or cause, because its only constructor takes no arguments.
 */
package com.elrorio.inet.mft.subsystems;

public class ServiceNotFoundException extends Exception {

    public ServiceNotFoundException() {
    }
}
