/*
 * Carries one non-null TradingPartner to a TradingPartnerRequestHandler2, whose handle method
 * accept calls before returning true. onNotHandled raises RequestNotHandledException when no
 * handler took the request. toString writes a label, then the partner, then a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TestTradingPartnerRequest implements Request<TradingPartnerRequestHandler2> {
    
    private final TradingPartner partner;

    public TestTradingPartnerRequest(TradingPartner partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    public boolean accept(TradingPartnerRequestHandler2 handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public TradingPartner getPartner() {
        return partner;
    }

    @Override
    public String toString() {
        return label + partner + '}';
    }

    /**
     * Static, so it is decoded once when the class initializes, before any toString call can run,
     * even though it is declared below that method.
     */
    private static final String label = decodeChars(toCharKey(""));

    /**
     * Returns the characters of the argument. For a one-character value, that character is also
     * XORed with 60.
     */
    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        60;
        }
        return ca;
    }

    /**
     * XORs each character in place with a key chosen only by i % 5, so positions 0, 5, 10 and so
     * on share one key. The result is interned, which makes it the canonical String for its
     * contents.
     */
    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    8 : 
                        (i % 5) == 1 ? 
                                    104 : 
                        (i % 5) == 2 ? 
                                    115 : 
                        (i % 5) == 3 ? 
                                    22 : 
                                    60));
        }

        return new String(a).intern();
    }
}
