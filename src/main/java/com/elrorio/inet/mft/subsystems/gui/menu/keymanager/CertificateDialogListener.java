/*
 * Callback through which a CertificateSelectDialog reports additions, removals and changes, and
 * whether the user accepted, took the alternate action or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface CertificateDialogListener {

	void onAdded(CertificateSelectDialog source);

	void onRemoved(CertificateSelectDialog source);

	void onChanged(CertificateSelectDialog source);

    void onAccept(CertificateSelectDialog arg0);

    void onAlternate(CertificateSelectDialog arg0);

    void onCancel(CertificateSelectDialog arg0);
}
