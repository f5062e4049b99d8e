/*
 * Pairs a fixed name with a TradingPartnerTransfer slot for a
 * TradingPartnerTransferRequestHandler. The name is checked and set in the constructor. accept
 * runs the handler and returns true, and setPartner stores the TradingPartnerTransfer that
 * getPartner returns. onNotHandled throws RequestNotHandledException. toString shows the name in
 * single quotes after one decoded label, then the partner after the other label.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TradingPartnerTransferRequest
        implements Request<TradingPartnerTransferRequestHandler> {

    private final String name;
    /**
     * Null until setPartner is called, so toString prints null for it until then.
     */
    private TradingPartnerTransfer partner;
    private static final String[] str = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    public TradingPartnerTransferRequest(String name) {
        Assert.notNull(name);

        this.name = name;
    }

    public boolean accept(TradingPartnerTransferRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public TradingPartnerTransfer getPartner() {
        return partner;
    }

    public void setPartner(TradingPartnerTransfer partner) {
        Assert.notNull(partner);

        this.partner = partner;
    }

    public String toString() {
        // Unlike the neighbouring classes, the labels are used in index order, 0 then 1.
        return str[0] + name + '\'' + str[1] + partner + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-char input gets an extra XOR with 0x4c before decode.
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // decodes the encoded string constants
    private static String decode(char[] chars) {
        // The key is chosen by the index modulo 5, so index 1 gets 16 and index 6 gets 16 again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
