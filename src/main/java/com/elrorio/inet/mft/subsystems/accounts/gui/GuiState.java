package com.elrorio.inet.mft.subsystems.accounts.gui;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class GuiState {
    /**
     * Static, so this one value is shared by every class in the package.
     */
    static int counter;

    private GuiState() {
    }
}
