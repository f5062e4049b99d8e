/*
 * Holds a domain name and a TradingPartner and hands them to a management Handler through accept,
 * which calls handle with this message and the ManagementConnection. Assert.notNull guards both
 * values in the two-argument constructor and in setDomainName and setPartner. The no-argument
 * constructor performs no checks, leaving both fields null until they are set.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreTradingPartnerMessage implements Message<StoreTradingPartnerMessage.Handler> {

    private String domainName;
    private TradingPartner partner;
    /**
     * Decoded once at class load; index 1 begins the toString output and index 0 introduces the
     * partner.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public StoreTradingPartnerMessage(String domainName, TradingPartner partner) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(partner);
        this.partner = partner;
    }

    public StoreTradingPartnerMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public TradingPartner getPartner() {
        return partner;
    }

    public void setPartner(TradingPartner partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    public String toString() {
        // The partner is appended through its own toString, and a closing brace ends the text.
        return strings[1] + domainName + '\'' + strings[0] + partner + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 118);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            // The key depends on position modulo five: position 3 gives key 122, and position 8
            // gives 8 % 5 = 3, so key 122 again.
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 118;
            }
            // The cast back to char is required because XOR on a char yields an int.
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(StoreTradingPartnerMessage stoTPMsg, ManagementConnection conn);
    }
}
