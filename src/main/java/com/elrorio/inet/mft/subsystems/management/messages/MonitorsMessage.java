package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class MonitorsMessage implements Message<MonitorsMessage.Handler> {

    private DirectoryMonitor[] monitors;

    public MonitorsMessage(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public MonitorsMessage() {
    }

    public void accept(MonitorsMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public String toString() {
        // ArrayTools.toString renders the array, which is placed between the class-load label and
        // the closing brace.
        return (prefix + ArrayTools.toString(monitors)) + '}';
    }
    
    private static final String prefix;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(MonitorsMessage message, ManagementConnection connection);
    };

    static {
        prefix = decodeString(toXorChars(""));
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             chars[0] ^= 113;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        // decoded is the same array as encoded, so the caller's array is overwritten in place
        // before it becomes a String.
        char[] decoded = encoded;
        int keylen = 5;
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 59; break;
                case 1:  keychar = 65; break;
                case 2:  keychar = 89; break;
                case 3:  keychar = 43; break;
                default: keychar = 113; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
