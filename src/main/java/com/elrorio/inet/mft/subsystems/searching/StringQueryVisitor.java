/*
 * Resolves a domain location; the result type is left open as Object.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface StringQueryVisitor extends Visitable.VisitorBase {

    Object resolveBaseFile(StringQuery query) throws Exception;
}
