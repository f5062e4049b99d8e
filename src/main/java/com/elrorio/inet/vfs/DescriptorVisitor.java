package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable;

/**
 * Defines the behavior expected of virtual file descriptor visitors.
 */
public interface DescriptorVisitor extends Visitable.VisitorBase {

    /**
     * Visits the supplied virtual local file.
     * @param local the virtual local file to visit.
     * @return result of the visit.
     * @throws com.elrorio.util.Visitable.VisitorException if the visit fails.
     */
    public Object visitDescriptor(VirtualLocalFile local) throws Visitable.VisitorException;

}
