package com.elrorio.inet.mft.management.client.gui.domain.accounts;

/**
 * Callbacks through which CheckConfirmDialog reports a confirm or a cancel.
 */
public interface CheckConfirmListener {

    void onConfirm(CheckConfirmDialog dialog);

    void onCancel(CheckConfirmDialog dialog);
}
