package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface CertificateDialogListener {

	void onAdded(CertificateSelectDialog source);

	void onRemoved(CertificateSelectDialog source);

	void onChanged(CertificateSelectDialog source);

}
