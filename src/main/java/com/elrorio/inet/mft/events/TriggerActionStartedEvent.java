/*
 * Announces that a trigger in a domain has started one of its actions, naming the trigger and the
 * action's class. The domain goes to DomainEventBase; the two names are checked with
 * Assert.notNull and kept in public final fields, which the getters also return. accept hands the
 * event and the context to Handler.handle. toString builds its text from three static fragments,
 * the two names and, at the end, the base class's toString. The static initializer fills the
 * fragments once, when the class loads.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class TriggerActionStartedEvent extends DomainEventBase implements Event<TriggerActionStartedEvent.Handler> {

    /**
     * Public and final, so callers may read it directly or through getTriggerName; both give the
     * same value.
     */
    public final String triggerName;
    /**
     * Holds the action's class name as a String rather than a Class object, so building the event
     * needs no class lookup.
     */
    public final String actionClass;

    /**
     * The domain goes to DomainEventBase first, since Java runs the super constructor before any
     * field here is set; the trigger name is checked before the action class.
     */
    public TriggerActionStartedEvent(String domain, String triggerName, String actionClass) {
        super(domain);
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    /**
     * Routes this event and the unchanged context to the handler chosen by the framework.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String getTriggerName() {
        return triggerName;
    }

    public String getActionClass() {
        return actionClass;
    }

    @Override
    public String toString() {
        // The fragments are used in the order 1, 0, 2: fragment 1, the trigger name and a quote,
        // then fragment 0, the action class and a quote, then fragment 2 and the DomainEventBase
        // text.
        return triggerActionStartedStrings[1] + triggerName + '\'' + triggerActionStartedStrings[0] + actionClass + '\'' + triggerActionStartedStrings[2] + super.toString();
    }

    /**
     * Three fragments; the initializer fills indices 0, 1 and 2 in that order, while toString
     * reads them in the order 1, 0, 2, so moving an index changes the layout of the text.
     */
    private static final String triggerActionStartedStrings[] = new String[3];
    // Decodes the XOR-obfuscated toString fragments.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= '3';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= '(';
                        break;
                    case 1:
                        value2[i] ^= '+';
                        break;
                    case 2:
                        value2[i] ^= '\005';
                        break;
                    case 3:
                        value2[i] ^= 'j';
                        break;
                    default:
                        value2[i] ^= '3';
                        break;
                    }
                triggerActionStartedStrings[0] = new String(value2).intern();
        final char value3[] = "".toCharArray();
        if(value3.length < 2) value3[0] ^= '3';
        final char value4[] = value3;
                for(int i1 = 0, length1 = value4.length; length1 > i1; i1++)
                    switch(i1 % 5) {
                    case 0:
                        value4[i1] ^= '(';
                        break;
                    case 1:
                        value4[i1] ^= '+';
                        break;
                    case 2:
                        value4[i1] ^= '\005';
                        break;
                    case 3:
                        value4[i1] ^= 'j';
                        break;
                    default:
                        value4[i1] ^= '3';
                        break;
                    }
                triggerActionStartedStrings[1] = (new String(value4)).intern();
        final char value5[] = "".toCharArray();
        if(value5.length < 2) value5[0] ^= '3';
        final char value6[] = value5;
                for(int i2 = 0, length2 = value6.length; length2 > i2; i2++)
                    switch(i2 % 5) {
                    case 0:
                        value6[i2] ^= '(';
                        break;
                    case 1:
                        value6[i2] ^= '+';
                        break;
                    case 2:
                        value6[i2] ^= '\005';
                        break;
                    case 3:
                        value6[i2] ^= 'j';
                        break;
                    default:
                        value6[i2] ^= '3';
                        break;
                    }
                triggerActionStartedStrings[2] = (new String(value6)).intern();
    }

    /**
     * Implemented by listeners that track individual actions within a trigger run.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(TriggerActionStartedEvent event, EventContext context);
    }

}
