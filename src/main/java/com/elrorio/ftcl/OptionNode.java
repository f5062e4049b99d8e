/*
 * Holds the name and value of an option command whose value the parser read as a bare word; a
 * quoted value becomes a StringOptionNode instead. It dispatches itself to the visitor.
 */
package com.elrorio.ftcl;

/**
 * <code>option name value</code>: set an option (boolean, number or string).
 */
public class OptionNode extends Command {

    private final String name;
    private final String value;

    public OptionNode(String name, String value) {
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
