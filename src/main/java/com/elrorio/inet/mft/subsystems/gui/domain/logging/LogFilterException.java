/*
 * Checked exception with no message, cause or data beyond its type.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class LogFilterException extends Exception {

    LogFilterException() {
    }
}
