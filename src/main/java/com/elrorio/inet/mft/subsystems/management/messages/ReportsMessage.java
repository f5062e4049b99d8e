package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class ReportsMessage implements Message<ReportsMessage.Handler> {

    private Report[] reports;

    public ReportsMessage(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }

    public ReportsMessage() {
    }

    public void accept(ReportsMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }

    public String toString() {
        return (prefix + ArrayTools.toString(reports)) + '}';
    }
    
    private static final String prefix;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(ReportsMessage message, ManagementConnection connection);
    };

    static {
        prefix = decodeString(toXorChars(""));
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             // A one-character input is XORed with 1 here and then with 55 at position 0, for a
             // net key of 1 ^ 55 = 54.
             chars[0] ^= 1;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        char[] decoded = encoded;
        int keylen = 5;
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 55; break;
                case 1:  keychar = 10; break;
                case 2:  keychar = 83; break;
                case 3:  keychar = 97; break;
                default: keychar = 1; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        // new String copies the decoded characters, so later changes to the char array do not
        // affect the interned label.
        return new String(decoded).intern();
    }

}
