/*
 * Subtype of GuiException with only the implicit no-argument constructor.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class SubsystemException
    extends GuiException {
}
