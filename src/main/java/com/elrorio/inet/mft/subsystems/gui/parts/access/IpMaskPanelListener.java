/*
 * Receives an IpMaskPanel's add, edit and remove requests; edit and remove also carry a row.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

public interface IpMaskPanelListener {

    void onAdd(IpMaskPanel panel);

    void onEdit(IpMaskPanel panel, int row);

    void onRemove(IpMaskPanel panel, int row);
}
