/*
 * Announces that a trigger in a domain has started running, carrying the domain and the trigger's
 * name. The domain goes to DomainEventBase, and the name is stored in a public final field as
 * given, with no null check. accept hands the event and the context to Handler.handle. toString
 * joins two static fragments, set once by the static initializer, with the name and the base
 * class's text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class TriggerStartedEvent extends DomainEventBase implements Event<TriggerStartedEvent.Handler> {

    /**
     * Not checked for null; a null name is kept, and string concatenation in toString then writes
     * "null" in its place.
     */
    public final String triggerName;

    /**
     * The domain is passed to DomainEventBase first, as Java requires, and only then is the name
     * assigned.
     */
    public TriggerStartedEvent(String domain, String triggerName) {
        super(domain);
        this.triggerName = triggerName;
    }

    /**
     * Routes this event and the unchanged context to the handler; exceptions from handle are not
     * caught here.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    /**
     * Returns the same value as the public field.
     */
    public String getTriggerName() {
        return triggerName;
    }

    @Override
    public String toString() {
        // Fragment order is 1 then 0: fragment 1, the trigger name and a closing quote, then
        // fragment 0 and the DomainEventBase text.
        return triggerStartedStrings[1] + triggerName + '\'' + triggerStartedStrings[0] + super.toString();
    }

    /**
     * Two fragments, filled at index 0 and then index 1; toString reads index 1 first, so swapping
     * them changes the text.
     */
    private static final String triggerStartedStrings[] = new String[2];
    // Decodes the XOR-obfuscated toString fragments.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= 'D';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= 'H';
                        break;
                    case 1:
                        value2[i] ^= '\037';
                        break;
                    case 2:
                        value2[i] ^= '\021';
                        break;
                    case 3:
                        value2[i] ^= '\004';
                        break;
                    default:
                        value2[i] ^= 'D';
                        break;
                    }
                triggerStartedStrings[0] = new String(value2).intern();
        final char value3[] = "".toCharArray();
        if(value3.length < 2) value3[0] ^= 'D';
        final char value4[] = value3;
                for(int i1 = 0, length1 = value4.length; length1 > i1; i1++)
                    switch(i1 % 5) {
                    case 0:
                        value4[i1] ^= 'H';
                        break;
                    case 1:
                        value4[i1] ^= '\037';
                        break;
                    case 2:
                        value4[i1] ^= '\021';
                        break;
                    case 3:
                        value4[i1] ^= '\004';
                        break;
                    default:
                        value4[i1] ^= 'D';
                        break;
                    }
                triggerStartedStrings[1] = (new String(value4)).intern();
    }

    /**
     * Implemented by listeners that react when a trigger run begins.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(TriggerStartedEvent event, EventContext context);
    }
}
