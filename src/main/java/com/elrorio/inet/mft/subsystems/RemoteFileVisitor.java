package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Visitable;

/**
 * Visitor of the files of remote resources.
 */
public interface RemoteFileVisitor extends Visitable.VisitorBase {

    /**
     * The returned object is the result of visiting this file.
     */
    Object visit(ResourcePoolVirtualFile file) throws Visitable.VisitorException;
}
