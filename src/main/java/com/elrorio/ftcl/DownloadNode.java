/*
 * Carries the single file name to download; accept sends the node to the visitor's DownloadNode
 * overload and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>get file</code>: download a file.
 */
public class DownloadNode extends Command {

    private final String file;

    public DownloadNode(String file) {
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
