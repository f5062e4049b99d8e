/*
 * Argument-less command node that dispatches itself to the visitor's overload and returns its
 * result.
 */
package com.elrorio.ftcl;

/**
 * <code>open</code>: connect to the host.
 */
public class OpenNode extends Command {

    public OpenNode() {
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
