/*
 * Callback through which a KeyDetailsDialog reports being selected or deselected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyEntryListener4 {

	void onSelected(KeyDetailsDialog source);

	void onDeselected(KeyDetailsDialog source);

}
