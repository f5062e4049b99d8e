/*
 * Completion and cancellation callbacks for a DomainStartTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface SecondOperationListener {

	public void completed(DomainStartTask task);

	public void cancelled(DomainStartTask task);
}
