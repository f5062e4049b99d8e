/*
 * Told, with the IpMaskDialog itself, when the user confirms or cancels it.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

public interface IpMaskDialogListener {

    void onOk(IpMaskDialog dialog);

    void onCancel(IpMaskDialog dialog);
}
