package com.elrorio.inet.mft.subsystems.triggers.gui.items;

/**
 * Supplies the text that a {@link HelpDialog} shows.
 */
public interface HelpProvider {
}
