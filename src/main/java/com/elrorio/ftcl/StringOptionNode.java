/*
 * Holds the name and the quoted value of an option command; the value keeps its surrounding quotes
 * as the parser read it. It dispatches itself to the visitor.
 */
package com.elrorio.ftcl;

/**
 * <code>option name "value"</code>: set an option to a quoted string.
 */
public class StringOptionNode extends Command {

    private final String name;
    private final String value;

    public StringOptionNode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
