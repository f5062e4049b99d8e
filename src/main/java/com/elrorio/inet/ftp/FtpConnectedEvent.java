/*
 * Event that carries a host name. accept forwards it to the listener's connected method and
 * ignores a null listener, and toString puts a fixed prefix before the name.
 */
package com.elrorio.inet.ftp;

public class FtpConnectedEvent extends FtpEvent {
    /**
     * Set once by the constructor and never changed; it may be null.
     */
    private String hostname = null;
    private static final String prefix = xorToString(xorToChars(""));

    public FtpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Calls back into the listener with this event; nothing happens when the listener is null.
     */
    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.connected(this);
        }
    }

    public String toString() {
        // A null hostname is appended as the text "null".
        return prefix + this.hostname;
    }

    /**
     * Flips each char in place with keys 68, 114, 9, 79 and 96, chosen by index modulo 5.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 68;
                    break;
                case 1:
                    chars[i] ^= 114;
                    break;
                case 2:
                    chars[i] ^= 9;
                    break;
                case 3:
                    chars[i] ^= 79;
                    break;
                default:
                    chars[i] ^= 96;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 96 first.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 96;
        }
        return toEncrypt;
    }
}
