package com.elrorio.inet.mft.management.client.gui.domain.triggers;

/** A task that runs a trigger on the server. */
public interface TriggerRunListener {
}
