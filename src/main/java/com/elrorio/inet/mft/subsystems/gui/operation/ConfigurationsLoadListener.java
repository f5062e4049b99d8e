/*
 * Callback told whether a ConfigurationsLoadTask completed or was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ConfigurationsLoadListener {

	public void completed(ConfigurationsLoadTask task);

	public void cancelled(ConfigurationsLoadTask task);
}
