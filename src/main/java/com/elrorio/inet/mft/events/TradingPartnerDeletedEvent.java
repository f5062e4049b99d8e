/*
 * Tells listeners that a trading partner has been removed, carrying only the partner's name. The
 * name is checked with Assert.notNull and held in a final field. accept hands the event and the
 * given context to Handler.handle. toString puts a static string in front of the name; the static
 * initializer sets that string once, when the class loads.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class TradingPartnerDeletedEvent implements Event<TradingPartnerDeletedEvent.Handler> {
    
    /**
     * Only the name survives the deletion, so handlers get a String rather than a partner object.
     */
    private final String partnerName;

    public TradingPartnerDeletedEvent(String partnerName) {
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
    }

    public String getPartnerName() {
        return partnerName;
    }
    
    /**
     * Double dispatch: the framework picks the Handler, and this call passes the event and the
     * context through unchanged.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Static prefix first, then the name, a closing quote and a closing brace.
        return partnerDeletedStrings + partnerName + '\'' + '}';
    }

    private static final String partnerDeletedStrings;
    // Decodes the XOR-obfuscated toString prefix.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= 'U';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= 'p';
                        break;
                    case 1:
                        value2[i] ^= 'N';
                        break;
                    case 2:
                        value2[i] ^= '\033';
                        break;
                    case 3:
                        value2[i] ^= '%';
                        break;
                    default:
                        value2[i] ^= 'U';
                        break;
                    }
                partnerDeletedStrings = new String(value2).intern();
    }
    
    /**
     * Implemented by listeners that react to a removed partner.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(TradingPartnerDeletedEvent event, EventContext context);
    }
}
