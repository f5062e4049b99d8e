/*
 * Empty interface with no methods; it serves only as a type name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface EmailSettingsPanel2AccessTag {

}
