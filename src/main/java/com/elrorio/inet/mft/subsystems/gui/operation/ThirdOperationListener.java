/*
 * Notified with the StartAllDomainsTask when that task completes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ThirdOperationListener {

	public void completed(StartAllDomainsTask task);

	public void cancelled(StartAllDomainsTask task);
}
