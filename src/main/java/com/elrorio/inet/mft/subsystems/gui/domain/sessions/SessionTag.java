/*
 * Empty type accepted, and ignored, by SessionTabItem's package constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

class SessionTag {
}
