/*
 * Event that carries the name of a directory. accept passes the event to the listener's changeDir,
 * so a listener gets the concrete type without casting, and toString puts a fixed prefix before
 * the name.
 */
package com.elrorio.inet.ftp;

public class FtpChangeDirEvent extends FtpEvent {
    /**
     * Set once by the constructor and never changed; it may be null.
     */
    private String directory = null;
    private static final String prefix = xorToString(xorToChars(""));

    public FtpChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    /**
     * A null listener is ignored, so callers need not check before dispatching.
     */
    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.changeDir((FtpChangeDirEvent)this);
        }
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * A null directory is appended as the text "null".
     */
    public String toString() {
        return prefix + this.directory;
    }

    /**
     * Flips each char in place with keys 90, 33, 94, 73 and 56, chosen by index modulo 5.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 90;
                    break;
                case 1:
                    chars[i] ^= 33;
                    break;
                case 2:
                    chars[i] ^= 94;
                    break;
                case 3:
                    chars[i] ^= 73;
                    break;
                default:
                    chars[i] ^= 56;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 56 first.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 56;
        }
        return toEncrypt;
    }
}
