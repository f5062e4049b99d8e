/*
 * Carries the remote directory to change to, set once in the constructor; accept passes this node
 * to the visitor's ChangeDirNode overload and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>cd directory</code>: change the remote directory.
 */
public class ChangeDirNode extends Command {

    private final String directory;

    public ChangeDirNode(String directory) {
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
