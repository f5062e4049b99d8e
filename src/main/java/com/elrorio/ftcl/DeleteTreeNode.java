package com.elrorio.ftcl;

/**
 * <code>deltree directory</code>: delete a remote directory and all it holds.
 */
public class DeleteTreeNode extends Command {

    private final String directory;

    /**
     * The directory is stored unchecked, so an empty or root path reaches the visitor unchanged.
     */
    public DeleteTreeNode(String directory) {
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
