/*
 * Holds the pattern of a parsed mget command, kept as the parser read it, and dispatches itself to
 * the visitor's overload for this class, returning its result.
 */
package com.elrorio.ftcl;

/**
 * <code>mget pattern</code>: download the files matching a pattern.
 */
public class MultiDownloadNode extends Command {

    private final String pattern;

    public MultiDownloadNode(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
