/*
 * Holds the mode argument of a parsed mode command, exactly as the parser read it, and hands
 * itself to the visitor's matching visit overload.
 */
package com.elrorio.ftcl;

/**
 * <code>mode mode</code>: set the transfer mode.
 */
public class ModeNode extends Command {

    private final String mode;

    public ModeNode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
