/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class ConfigurationException extends Exception {

    ConfigurationException() {
    }

}
