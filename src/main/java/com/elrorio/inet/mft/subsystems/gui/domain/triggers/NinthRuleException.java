package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

/**
 * Has no message, cause or fields; callers tell failures apart by type alone.
 */
class NinthRuleException extends Exception {
}
