package com.elrorio.ftcl;

/**
 * The root of a parsed FTCL script; its children are the script's commands.
 */
public class FtclNode extends Command {

    /**
     * Holds no fields of its own; the script's commands live in the inherited children array.
     */
    public FtclNode() {
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
