/*
 * Callback contract through which an EmailEditDialog reports its OK and Cancel actions.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface EmailDialogController {

    void onConfirm(EmailEditDialog dialog);

    void onCancel(EmailEditDialog dialog);

}
