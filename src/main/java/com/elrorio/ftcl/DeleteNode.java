/*
 * Stores the remote file name to delete, unchecked and immutable; accept dispatches to the
 * visitor's DeleteNode overload and passes its result back.
 */
package com.elrorio.ftcl;

/**
 * <code>delete file</code>: delete a remote file.
 */
public class DeleteNode extends Command {

    private final String file;

    public DeleteNode(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
