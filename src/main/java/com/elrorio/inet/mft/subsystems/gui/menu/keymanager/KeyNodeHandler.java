/*
 * Callback that receives a CertificateRequestExporter node.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyNodeHandler {

	void handleNode(CertificateRequestExporter node);
}
