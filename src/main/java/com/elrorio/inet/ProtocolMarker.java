package com.elrorio.inet;

/**
 * A marker interface for message handlers.
 */
interface ProtocolMarker {}
