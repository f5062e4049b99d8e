/*
 * Completion and cancellation callbacks for a WebServiceConfigTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FirstOperationListener {

	public void completed(WebServiceConfigTask task);

	public void cancelled(WebServiceConfigTask task);
}
