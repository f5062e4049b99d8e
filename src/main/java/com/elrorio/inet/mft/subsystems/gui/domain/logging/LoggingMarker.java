/*
 * Package-private class with no fields, methods or behaviour.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class LoggingMarker {}
