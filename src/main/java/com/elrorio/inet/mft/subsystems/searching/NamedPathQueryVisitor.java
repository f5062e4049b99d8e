/*
 * Resolves a named path location to a java.io.File; any exception may escape.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface NamedPathQueryVisitor extends Visitable.VisitorBase {

    java.io.File resolveContentFile(NamedPathQuery query) throws Exception;
}
