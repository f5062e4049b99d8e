package com.elrorio.ftcl;

/**
 * <code>binary</code>: transfer files as binary data.
 */
public class BinaryNode extends Command {

    public BinaryNode() {
    }

    /**
     * Overridden here so the call reaches visit(BinaryNode) and no other overload.
     */
    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
