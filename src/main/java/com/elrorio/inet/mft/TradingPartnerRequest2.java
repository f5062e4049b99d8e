package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A request to get a trading partner.
 */
public class TradingPartnerRequest2 implements Request<DropZoneEventHandler> {

    private final String name;
    private final TradingPartner partner;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Creates a trading partner request.
     * @param name partner name.
     * @param partner partner.
     */
    public TradingPartnerRequest2(String name, TradingPartner partner) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(partner);
        this.partner = partner;
    }

    /**
     * Accepts a trading partner request handler passing this request to it.
     * @param handler trading partner request handler.
     * @param context event context.
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(DropZoneEventHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Raises an error to indicate the request was not response to.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * @return partner name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return partner.
     */
    public TradingPartner getPartner() {
        return partner;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return strings[1] + name + '\'' + strings[0] + partner + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * Decodes the characters of a string constant with a repeating XOR key.
     * @param chars encoded characters.
     * @return decoded string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
