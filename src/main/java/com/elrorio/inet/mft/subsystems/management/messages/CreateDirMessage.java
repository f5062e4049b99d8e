/*
 * Requests creation of a directory at a given path as a management message. The path constructor
 * goes through setPath, so construction and updates share one Assert.notNull check. accept
 * dispatches the message with its connection to the Handler. The no-argument constructor leaves
 * path null until setPath is called. toString wraps the path between a label and a closing quote
 * and brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class CreateDirMessage  implements Message<CreateDirMessage.Handler> {
    private String path; 
    private static final String pathLabel = xorDecode(toXorChars(""));

    public CreateDirMessage(String path) {
        // Using the setter ensures a path given at construction gets the same null check as one
        // set later.
        setPath(path);
    }

    public CreateDirMessage() {
    }

    /**
     * Double dispatch to the CreateDirMessage overload, passing the originating management
     * connection.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        Assert.notNull(path);
        this.path = path;
    }

    public String toString()
    {
        // Appends label, path, closing quote and closing brace in that order; a path containing a
        // quote is not escaped.
        StringBuilder builder = new StringBuilder();
        builder.append(pathLabel);
        builder.append(path);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ '.');
        return chars;
    }
    
    /**
     * In-place XOR of each character with the key selected by i % 5, followed by interning the
     * result.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? '1' : i % 5 == 1 ? '<' : i % 5 == 2 ? 'H' : i % 5 == 3 ? '\023' : '.');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(CreateDirMessage message, ManagementConnection connection);
    }
}
