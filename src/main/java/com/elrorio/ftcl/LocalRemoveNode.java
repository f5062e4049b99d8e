/*
 * Holds a single local file path to delete; accept dispatches the node to the visitor's
 * LocalRemoveNode overload and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>lremove path</code>: delete a local file.
 */
public class LocalRemoveNode extends Command {

    private final String path;

    public LocalRemoveNode(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
