/*
 * Holds the old and new names of a rename command, in the order the parser read them, and
 * dispatches itself to the visitor's overload for this class.
 */
package com.elrorio.ftcl;

/**
 * <code>rename old new</code>: rename a remote file.
 */
public class RenameNode extends Command {

    private final String oldName;
    private final String newName;

    public RenameNode(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
