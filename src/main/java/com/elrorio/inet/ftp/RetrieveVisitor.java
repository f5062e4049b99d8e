/*
 * Marker interface adding nothing to ValidatedTextCommandVisitor under this name.
 */
package com.elrorio.inet.ftp;


public interface RetrieveVisitor extends ValidatedTextCommandVisitor {
}
