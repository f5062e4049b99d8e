/*
 * Marker interface adding nothing to StringCommandVisitor under this name.
 */
package com.elrorio.inet.ftp;

public interface StringCommandHandler extends StringCommandVisitor {
}
