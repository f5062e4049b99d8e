/*
 * A marker node with no fields for switching to text transfers; accept hands it to the visitor's
 * matching overload.
 */
package com.elrorio.ftcl;

/**
 * <code>ascii</code>: transfer files as text.
 */
public class AsciiNode extends Command {

    public AsciiNode() {
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
