/*
 * Callback pair for SaveServiceConfigurationTask: a completion that carries a Configuration, or a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.management.descriptors.Configuration;

public interface ConfigurationListener {
    void onCompleted(SaveServiceConfigurationTask source, Configuration configuration);

    void onCancelled(SaveServiceConfigurationTask source);
}
