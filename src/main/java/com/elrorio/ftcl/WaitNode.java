/*
 * Holds the whole number of seconds that the parser got from Integer.parseInt for a wait command,
 * and dispatches itself to the visitor.
 */
package com.elrorio.ftcl;

/**
 * <code>wait seconds</code>: pause the script.
 */
public class WaitNode extends Command {

    private final int seconds;

    public WaitNode(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
