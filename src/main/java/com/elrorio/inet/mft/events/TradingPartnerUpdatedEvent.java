/*
 * Tells listeners that a trading partner has been changed, carrying the TradingPartner object
 * itself rather than its name. The constructor checks the partner with Assert.notNull and keeps
 * the reference in a final field. accept forwards the event and context to Handler.handle.
 * toString places a static prefix, set by the static initializer, before the partner's own text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class TradingPartnerUpdatedEvent implements Event<TradingPartnerUpdatedEvent.Handler> {
    
    /**
     * The constructor assigns the caller's reference and getPartner returns that same reference,
     * so handlers read the object as it is when handle runs.
     */
    private final TradingPartner partner;

    public TradingPartnerUpdatedEvent(TradingPartner partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    public TradingPartner getPartner() {
        return partner;
    }
    
    /**
     * The framework supplies both the handler and the context; this method only routes them to
     * Handler.handle.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Static prefix, then the partner's own toString, then a closing brace.
        return partnerUpdatedStrings + partner + '}';
    }

    private static final String partnerUpdatedStrings;
    // Decodes the XOR-obfuscated toString prefix.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= 'g';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= '\030';
                        break;
                    case 1:
                        value2[i] ^= '1';
                        break;
                    case 2:
                        value2[i] ^= '\t';
                        break;
                    case 3:
                        value2[i] ^= '@';
                        break;
                    default:
                        value2[i] ^= 'g';
                        break;
                    }
                partnerUpdatedStrings = new String(value2).intern();
    }

    /**
     * Implemented by listeners that react to a changed partner.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(TradingPartnerUpdatedEvent event, EventContext context);
    }
}
