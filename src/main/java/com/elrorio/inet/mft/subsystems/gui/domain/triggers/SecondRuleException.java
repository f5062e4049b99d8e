/*
 * Checked exception with no fields or constructors of its own; only its type distinguishes it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class SecondRuleException extends Exception {
}
