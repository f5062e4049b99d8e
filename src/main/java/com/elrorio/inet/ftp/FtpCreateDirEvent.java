/*
 * Event that carries a directory name and a path. accept forwards it to the listener's createDir
 * method and ignores a null listener. toString builds its text from the two fixed pieces in
 * strings placed around the two values.
 */
package com.elrorio.inet.ftp;

public class FtpCreateDirEvent extends FtpEvent {
    private String directory = null;
    private String path = null;
    
    /**
     * Index 1 goes before the directory and index 0 between the directory and the path in
     * toString.
     */
    private static final String[] strings;
    static {
    	strings = new String[] {
    		xorToString(xorToChars("")), xorToString(xorToChars("")),
    	};
    }


    /**
     * Both values are stored as given, without null checks.
     */
    public FtpCreateDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    /**
     * Nothing happens when the listener is null.
     */
    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.createDir((FtpCreateDirEvent)this);
        }
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        // For example, directory "d" and path "p" give strings[1] + "d" + strings[0] + "p"; null
        // values appear as "null".
        return strings[1] + this.directory + strings[0] + this.path;
    }

    /**
     * Flips each char in place with keys 113, 32, 67, 39 and 61, chosen by index modulo 5.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 113;
                    break;
                case 1:
                    chars[i] ^= 32;
                    break;
                case 2:
                    chars[i] ^= 67;
                    break;
                case 3:
                    chars[i] ^= 39;
                    break;
                default:
                    chars[i] ^= 61;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 61 first.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 61;
        }
        return toEncrypt;
    }
}
