/*
 * Declares an empty package-private class with no members.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

class ReportPlaceholder {
}
