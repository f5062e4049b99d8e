/*
 * Holds the directory to download, fixed when the node is built; accept hands the node to the
 * visitor's DownloadDirNode overload and returns that call's result.
 */
package com.elrorio.ftcl;

/**
 * <code>getdir directory</code>: download a directory.
 */
public class DownloadDirNode extends Command {

    private final String directory;

    public DownloadDirNode(String directory) {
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
