/*
 * Checked exception with no message; the owner argument is accepted but not stored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class EmptyPgpFileNameException extends Exception {

    private EmptyPgpFileNameException() {   }

    EmptyPgpFileNameException(PgpKeyFileController owner) {
        this();
    }

}
