/*
 * Names a key file and the password that opens it, and acts as a KeyProvider that hands itself to
 * a Handler. The provider reads nothing itself. accept passes this object to the handler, which
 * pulls the path and password through the getters, so the same value object works with any Handler
 * implementation. Assert.notNull in the constructor and in both setters keeps both fields
 * non-null, and the no-argument constructor fills them with empty text through the same checks.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.FileSystemMarker;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class FileKeyProvider implements KeyProvider<FileKeyProvider.Handler> {

    /**
     * Receiving side of the visitor pairing. An implementation gets the whole provider in handle
     * and may throw any Exception.
     */
    public interface Handler extends FileSystemMarker {

        void handle(FileKeyProvider provider) throws Exception;

    }


    private String file;
    private String filePassword;
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};


    public FileKeyProvider(String file, String filePassword) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(filePassword);
        this.filePassword = filePassword;
    }


    /**
     * Delegates to the checked constructor, so even a blank provider keeps the non-null rule for
     * both fields.
     */
    public FileKeyProvider() {
        this("", "");
    }


    public String getFile() {
        return this.file;
    }


    public void setFile(String file) {
        Assert.notNull(file);
        this.file = file;
    }


    public String getFilePassword() {
        return this.filePassword;
    }


    public void setFilePassword(String filePassword) {
        Assert.notNull(filePassword);
        this.filePassword = filePassword;
    }


    /**
     * Double dispatch: the handler decides what to do with the file and password. Any exception
     * from handle propagates unchanged to the caller of accept.
     */
    public void accept(Handler h) throws Exception {
        h.handle(this);
    }


    /**
     * Only the file path is appended; the filePassword value never appears in this text, only a
     * label after the path.
     */
    public String toString() {
        return STRINGS[0] + file + '\'' +
            STRINGS[1] +
            '}';
    }


    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }


    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
