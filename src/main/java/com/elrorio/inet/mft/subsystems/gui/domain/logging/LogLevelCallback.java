/*
 * Declares a setLevel call that takes an int, and a reset call that takes no arguments.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface LogLevelCallback {

    void setLevel(int level);
    void reset();
}
