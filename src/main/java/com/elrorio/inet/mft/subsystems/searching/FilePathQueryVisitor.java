/*
 * Resolves a file path location to a java.io.File; any exception may escape.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface FilePathQueryVisitor extends Visitable.VisitorBase {

    java.io.File resolveMetaFile(FilePathQuery query) throws Exception;
}
