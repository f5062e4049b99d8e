/*
 * Reports the outcome of one workflow action: the trigger name, the action's class name, a result
 * message and a success flag. Unlike the other events, it extends DomainEventBase and implements
 * Event typed on its own Handler, so accept needs no cast. It also receives the EventContext at
 * dispatch time rather than at construction. A second constructor pulls every value from an
 * Action. toString assembles a description from five static text parts placed around the quoted
 * values.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.events.DomainEventBase;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class TriggerActionCompletedEvent extends DomainEventBase implements Event<TriggerActionCompletedEvent.Handler> {

    public final String triggerName;
    public final String actionClass;
    public final String message;
    public final boolean success;

    /**
     * Resolved once at class load. toString uses the parts in the order 4, 0, 2, 3, 1, so
     * reordering this array changes the output text.
     */
    private static final String[] messageParts = new String[]{
            decodePartText(toPartKeyChars("")),
            decodePartText(toPartKeyChars("")),
            decodePartText(toPartKeyChars("")),
            decodePartText(toPartKeyChars("")),
            decodePartText(toPartKeyChars(""))};

    /**
     * Only actionClass and triggerName are asserted; message may be null, and string concatenation
     * then prints it as "null" in toString.
     */
    public TriggerActionCompletedEvent(String source, String triggerName, String actionClass, String message, boolean success) {
        super(source);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
        this.message = message;
        this.success = success;
    }

    public TriggerActionCompletedEvent(String source, Action action) {
        // getClass().getName() records the action's runtime class, fully qualified, not its
        // declared type.
        this(source, action.getTriggerName(), action.getClass().getName(), action.getResultMessage(), action.isSuccess());
    }

    /**
     * The Handler type parameter makes this call statically typed, so a wrong handler type is
     * caught at compile time rather than by a cast.
     */
    public void accept(TriggerActionCompletedEvent.Handler handler, EventContext context){
        handler.handle(this, context);
    }

    public String getActionClass(){ return actionClass; }
    public String getTriggerName(){ return triggerName; }
    public String getMessage() { return message; }
    /**
     * The public final fields expose the same values, so these getters and direct field reads
     * always agree.
     */
    public boolean isSuccess() { return success; }

    public String toString(){
        // Each value is followed by a single-quote character. The superclass's own description is
        // appended last.
        return messageParts[4] + triggerName + '\'' + messageParts[0] + actionClass + '\'' + messageParts[2] +
                message + '\'' + messageParts[3] + success + messageParts[1] + super.toString();
    }

    public interface Handler extends Event.EventHandler {
        void handle(TriggerActionCompletedEvent event, EventContext context);
    }

    private static char[] toPartKeyChars(String messagePart) {
        char[] chars = messagePart.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= '*';
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodePartText(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 'V'; break;
                case 1: key = 'Z'; break;
                case 2: key = 'Q'; break;
                case 3: key = 'C'; break;
                default: key = '*';
            }

            chars[i] ^= key;
        }

        // Interning returns the canonical instance, shared with any equal string literal.
        return new String(chars).intern();
    }

}
