/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface PgpKeyFileController {

}
