package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class NewLogSearchMessage implements Message<NewLogSearchMessage.Handler> {

    private String domainName;
    private LogSearch search;

    public NewLogSearchMessage(String domainName, LogSearch search) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(search);
        this.search = search;
    }

    public NewLogSearchMessage() {
    }

    public void accept(NewLogSearchMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public LogSearch getSearch() {
        return search;
    }

    public void setSearch(LogSearch search) {
        Assert.notNull(search);
        this.search = search;
    }

    public String toString() {
        // Text order is label 0, domain name, closing quote, label 1, the search, closing brace.
        return (((labels[0] + domainName) + '\'') + labels[1] + search) + '}';
    }
    
    private static final String[] labels;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(NewLogSearchMessage message, ManagementConnection connection);
    };

    static {
        // Both labels are computed once, in array order, so index 0 and index 1 in toString refer
        // to these two calls respectively.
        labels = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             chars[0] ^= 93;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        char[] decoded = encoded;
        int keylen = 5;
        // Key choice repeats every five characters: position 7 gives 7 % 5 = 2 and uses 104.
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 54; break;
                case 1:  keychar = 111; break;
                case 2:  keychar = 104; break;
                case 3:  keychar = 103; break;
                default: keychar = 93; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
