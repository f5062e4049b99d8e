/*
 * Exception type with no members of its own; all behaviour comes from InetException.
 */
package com.elrorio.inet;

public class DefaultTransferSettings extends InetException {
}
