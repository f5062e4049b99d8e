/*
 * Checked exception that carries no message and no cause.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public class LimitExceededException extends Exception {

    public LimitExceededException() {
    }
}
