/*
 * Holds the directory argument of a senddir command, as the parser read it, and dispatches itself
 * to the visitor's overload for this class.
 */
package com.elrorio.ftcl;

/**
 * <code>senddir directory</code>: upload a directory.
 */
public class SendDirNode extends Command {

    private final String directory;

    public SendDirNode(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
