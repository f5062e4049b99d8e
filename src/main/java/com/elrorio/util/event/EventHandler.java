/*
 * Marker interface with no methods, separate from the nested Event.EventHandler.
 */
package com.elrorio.util.event;

public interface EventHandler {
}
