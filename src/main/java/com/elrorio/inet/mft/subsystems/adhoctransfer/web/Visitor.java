package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.util.event.EventHandler;

/**
 * Base of the handlers that the ad hoc transfer web messages visit.
 */
public interface Visitor extends EventHandler {
}
