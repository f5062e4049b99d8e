/*
 * An event reporting that an action run by a trigger failed, giving the trigger name, the action's
 * class, the trigger's configured error message and the action's own message. The constructor
 * requires all four strings to be non-null and passes the domain name to `DomainEventBase`.
 * `accept` hands the event to a `Handler` so that receivers get the concrete type.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.events.DomainEventBase;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class TriggerErrorEvent extends DomainEventBase implements Event<TriggerErrorEvent.Handler> {
    /**
     * Exposed both as public final fields and through getters; they are fixed at construction.
     */
    public final String triggerName;
    public final String actionClass;
    public final String triggerErrorMessage;
    public final String actionMessage;

    /**
     * Builds a new `Resources` object on every call, from the bundle name in the `strings` table.
     */
    public static Resources getHelp() {
        return new Resources(strings[5]);
    }

    /**
     * Each argument is asserted non-null before it is assigned, so a missing value fails at
     * construction rather than when the event is handled.
     */
    public TriggerErrorEvent(String domain, String triggerName, String actionClass, String triggerErrorMessage, String actionMessage) {
        super(domain);
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        Assert.notNull(triggerErrorMessage);
        this.triggerErrorMessage = triggerErrorMessage;
        Assert.notNull(actionMessage);
        this.actionMessage = actionMessage;
    }

    /**
     * Double dispatch: the handler receives this event as a `TriggerErrorEvent` along with the
     * context supplied by the caller.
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

    public String getTriggerErrorMessage() {
        return triggerErrorMessage;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    @Override
    public String toString() {
        int _flag = AbstractAction.activityFlag;
        // The four fields are quoted, and the base event's `toString()` is appended last.
        String returnValue = strings[1] + triggerName + '\'' + strings[4] + actionClass + '\'' + strings[3] + triggerErrorMessage + '\'' + strings[0] + actionMessage + '\'' + strings[2] + super.toString();
        if (AbstractEvent.flipped) {
            _flag++;
            AbstractAction.activityFlag = _flag;
        }

        return returnValue;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 78);
        }

        return chars;
    }

    // Decodes an XOR-encoded string constant using a five-value repeating key
    private static String decodeString(char[] operand) {
        for (int i = 0; i < operand.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 78;
            }

            operand[i] = (char)(operand[i] ^ key);
        }

        return (new String(operand)).intern();
    }
    /**
     * Six pieces, indexed directly by `getHelp` and `toString`.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Implemented by receivers of this event; `accept` calls `handle` with the event and its
     * context.
     */
    public interface Handler extends Event.EventHandler {
        void handle(TriggerErrorEvent event, EventContext context);
    }
}
