/*
 * A marker node with no fields for disconnecting; accept hands it to the visitor's matching
 * overload.
 */
package com.elrorio.ftcl;

/**
 * <code>close</code>: disconnect from the host.
 */
public class CloseNode extends Command {

    public CloseNode() {
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
