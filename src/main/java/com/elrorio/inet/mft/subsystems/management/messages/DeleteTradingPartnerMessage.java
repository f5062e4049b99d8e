/*
 * Carries the domain name and trading partner name of a management request to delete a trading
 * partner. accept calls Handler.handle with this message and the connection, so the receiver gets
 * a method typed for this exact message. Both names are null-checked whenever set through the
 * constructor or setters; the no-argument constructor alone leaves them null. toString joins the
 * names with two texts decoded once, when the class initialises.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteTradingPartnerMessage
    implements Message<DeleteTradingPartnerMessage.Handler>
{

    private String domainName;
    private String partnerName;
    /**
     * Each entry passes through toKeyChars and then decodeLiterals at class initialisation; index
     * 0 goes before the domain name in toString and index 1 before the partner name.
     */
    private static final String literals[] = {decodeLiterals(toKeyChars("")),
            decodeLiterals(toKeyChars(""))};

    public DeleteTradingPartnerMessage(final String domainName, final String partnerName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
    }

    /**
     * Fields stay null until setDomainName and setPartnerName are called, and the getters return
     * null meanwhile.
     */
    public DeleteTradingPartnerMessage() {
    }

    public void accept(final DeleteTradingPartnerMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(final String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(final String partnerName) {
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
    }

    @Override
    public String toString() {
        return literals[0] + domainName + '\'' + literals[1] + partnerName + '\'' + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x15);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiterals(char chars[])
    {
        // The incoming array is decoded in place, since buffer refers to it. Position j picks key
        // j % 5; index 8 gives k = 3. Interning lets equal decoded texts share one String.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? '\025' /* 21 */ : 'f' /* f */ : ' ' : 'I' : ';'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Target of accept's callback; one implementation method per message type, with no casting.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteTradingPartnerMessage deletetradingpartnermessage, ManagementConnection managementConnection);
    }

}
