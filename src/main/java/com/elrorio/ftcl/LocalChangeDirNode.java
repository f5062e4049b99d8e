/*
 * Carries the local directory to switch to, as opposed to the remote one; accept hands the node to
 * the visitor and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>lcd directory</code>: change the local directory.
 */
public class LocalChangeDirNode extends Command {

    private final String directory;

    public LocalChangeDirNode(String directory) {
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
