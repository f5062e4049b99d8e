package com.elrorio.inet.mft.subsystems;

/**
 * Marker interface.
 */
public interface SubsystemMarker {

}
