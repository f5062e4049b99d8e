/*
 * Checked exception for FTCL script failures that can carry the throwable that caused them.
 */
package com.elrorio.ftcl;

public class FTCLException extends Exception {
    
    /**
     * Kept apart from Throwable's own cause, which stays unset because only the message goes to
     * super; callers read it through getSource.
     */
    private Throwable source;
    public static boolean debugEnabled;
    
    public FTCLException(String message) {
        super(message);
    }
    
    public FTCLException(String message, Throwable source) {
        super(message);
        this.source = source;
    }
    
    public Throwable getSource() {
        return source;
    }
}
