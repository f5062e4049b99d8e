package com.elrorio.ftcl;

/**
 * <code>ldelete path</code>: delete a local file, or the local files matching the name.
 */
public class LocalDeleteNode extends Command {

    private final String path;

    /**
     * The path may match several files by name; it is stored as a single string.
     */
    public LocalDeleteNode(String path) {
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
