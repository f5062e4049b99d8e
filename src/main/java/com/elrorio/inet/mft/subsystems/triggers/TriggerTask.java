/*
 * Runs a batch of triggers one after another on the calling thread, executing each trigger's
 * actions in order. It reports progress both through each entry's TriggerState and through events
 * posted on the event context. For every entry the state moves to running, then through one
 * nextAction/updateRuntime pair per finished action, and ends as completed, ends as failed, or is
 * left as it was when cancellation is seen. Failures are contained per entry, so a failed trigger
 * does not stop the ones after it.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.common.TriggerActionCompletedEvent;
import com.elrorio.inet.mft.events.TriggerActionStartedEvent;
import com.elrorio.inet.mft.events.TriggerCompletedEvent;
import com.elrorio.inet.mft.events.TriggerStartedEvent;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TriggerTask implements Runnable {

    private final EventContext context;
    private final List<Entry> entries;
    private final Logger logger;

    public TriggerTask(EventContext context, List<Entry> entries) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(entries);
        this.entries = entries;
        logger = Logger.getLogger(encodedStrings[0]);
    }

    /**
     * Entries run in list order, and executeActions catches every Throwable, so each entry gets
     * its turn.
     */
    public void run() {
        for (Entry entry : entries) {
            executeActions(entry);
        }
    }

    /**
     * Returns the list given to the constructor, whose entries hold the state objects this task
     * updates.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Cancellation is checked before each action, not during one: a cancelled trigger posts a
     * completed event, but its state is not marked completed. An ActionException marks the state
     * failed and may post an error event for the failing action. Any other Throwable marks it
     * failed and is only logged, with no completed event. Example: with three actions and a cancel
     * during the second, the second finishes, updateRuntime runs, and the loop stops before the
     * third.
     */
    private void executeActions(Entry entry) {
        entry.state.running();
        raiseTriggerStartedEvent(entry.trigger);
        try {
            for (Action action : entry.actions) {
                if (entry.state.isCancelled()) {
                    raiseTriggerCompletedEvent(entry.trigger);
                    return;
                }
                entry.state.nextAction(action.getClass().getSimpleName());
                execute(entry.trigger, action);
                entry.state.updateRuntime();
            }
            entry.state.completed();
            raiseTriggerCompletedEvent(entry.trigger);
        } catch (Action.ActionException e) {
            entry.state.failed();
            raiseTriggerErrorEvent(entry.trigger, e.getAction());
        } catch (Throwable e) {
            entry.state.failed();
            logError(entry.trigger, e);
        }
    }

    /**
     * The completion event is posted even when the action fails, so each logged start is paired
     * with a completion; the exception is then rethrown to stop the trigger.
     */
    private void execute(Trigger trigger, Action action) throws Action.ActionException {
        raiseActionStartedEvent(trigger, action);
        try {
            action.execute(context, trigger.getName());
            raiseActionExecutedEvent(action);
        } catch (Action.ActionException e) {
            logActionError(trigger, action, e);
            raiseActionExecutedEvent(action);
            throw e;
        }
    }

    private void raiseTriggerStartedEvent(Trigger trigger) {
        context.post(new TriggerStartedEvent(context.getName(), trigger.getName()));
    }

    private void raiseTriggerCompletedEvent(Trigger trigger) {
        context.post(new TriggerCompletedEvent(context.getName(), trigger.getName()));
    }

    /**
     * Start and completion events are posted only for actions whose isLogAction() is true.
     */
    private void raiseActionStartedEvent(Trigger trigger, Action action) {
        if (action.isLogAction()) {
            context.post(new TriggerActionStartedEvent(context.getName(), trigger.getName(),
                action.getClass().getName()));
        }
    }

    private void raiseActionExecutedEvent(Action action) {
        if (action.isLogAction()) {
            context.post(new TriggerActionCompletedEvent(context.getName(), action));
        }
    }

    /**
     * Posted only when the trigger allows error events; both messages come from the failing action
     * itself.
     */
    private void raiseTriggerErrorEvent(Trigger trigger, Action action) {
        if (trigger.getAllowErrorEvent()) {
            context.post(new TriggerErrorEvent(context.getName(), trigger.getName(),
                action.getClass().getName(), action.getTriggerErrorMessage(), action.getResultMessage()));
        }
    }

    /**
     * The message is formatted from the action's simple name, the trigger name and the context
     * name, and only when WARNING is loggable.
     */
    private void logActionError(Trigger trigger, Action action, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[1], new Object[]{
                    action.getClass().getSimpleName(), trigger.getName(), context.getName()}), e);
        }
    }

    private void logError(Trigger trigger, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[2] + trigger.getName(), e);
        }
    }

    private static final String[] encodedStrings = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 85;
        }
        return chars;
    }

    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, n = decoded.length; i < n; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 100 % 5 == 0 ? 40 : i % 100 % 5 == 1 ? 28 :
                i % 100 % 5 == 2 ? 124 : i % 100 % 5 == 3 ? 60 : 85));
        }
        return new String(decoded).intern();
    }


    /**
     * Pairs a trigger with the actions to run for it and the state object that TriggerTask
     * updates; all three are required and fixed after construction.
     */
    public static class Entry {
        public final Trigger trigger;
        public final List<Action> actions;
        public final TriggerState state;        
        
        public Entry(Trigger trigger, List<Action> actions, TriggerState state) {
            Assert.notNull(trigger);
            this.trigger = trigger;
            Assert.notNull(actions);
            this.actions = actions;
            Assert.notNull(state);
            this.state = state;
        }

        @Override
        public String toString() {
            return encodedStrings[0] + trigger + encodedStrings[2] +
                actions + encodedStrings[1] + state + '}';
        }

        private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))
        };

        private static char[] toXorChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 20;
            }
            return chars;
        }

        private static String decodeString(char[] encoded) {
            char[] decoded = encoded;
            for (int i = 0, n = decoded.length; i < n; i++) {
                decoded[i] = (char) (decoded[i] ^ (i % 100 % 5 == 0 ? 124 : i % 100 % 5 == 1 ? 12 :
                    i % 100 % 5 == 2 ? 127 : i % 100 % 5 == 3 ? 47 : 20));
            }
            return new String(decoded).intern();
        }

    }
}
