/*
 * Checks which handlers each message event reaches. A dynamic proxy context hands out the handlers
 * bound to each event class, and every event targets the same NOOP command. The recorded strings
 * show that events with different names share the handlers of their base event class.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EventDispatchTest {

    /**
     * The proxy's getHandlers looks handlers up here, so a class with nothing bound yields null
     * from the map.
     */
    private final Map<Class, List<Object>> handlers = new HashMap<Class, List<Object>>();
    private final List<String> received = new ArrayList<String>();

    /** A connection context that hands out the handlers bound per event class. */
    private final ConnectionContext2 context = (ConnectionContext2) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{ConnectionContext2.class},
            (proxy, method, args) -> method.getName().equals("getHandlers") ? handlers.get(args[0]) : null);

    /**
     * This is the target of every event; its accept does nothing, so it adds no entries of its
     * own.
     */
    private final NamedEvent2 command = new NamedEvent2(context) {
        public String getName() {
            return "NOOP";
        }

        public String getParametersString() {
            return "";
        }

        protected void accept(EventHandler handler) {
        }
    };

    /**
     * computeIfAbsent creates the list on the first bind for a class; later binds append to it in
     * order.
     */
    private void bind(Class eventClass, Object handler) {
        handlers.computeIfAbsent(eventClass, c -> new ArrayList<Object>()).add(handler);
    }

    @Test
    void messagesOfEveryNameReachTheHandlersOfTheirBaseEvent() {
        bind(IncomingCommandEvent.class, (ChannelEventHandler) event -> received.add("in " + event.getTarget2().getName()));
        bind(TargetEvent2.class, (SenderEventHandler) event -> received.add("out " + event.getTarget2().getName()));

        new MessageReadEvent(context, command).fire();
        new ReceivedMessageEvent(context, command).dispatch();
        new CommandExecution(context, command).dispatch();
        new ReplySentEvent(context, command).dispatch();
        new TargetEvent2(context, command).fire();

        // The first three events (read, received and execution) reach IncomingCommandEvent's
        // handlers. The reply and the plain TargetEvent2 reach TargetEvent2's handlers, whether
        // fire or dispatch started them.
        assertEquals(List.of("in NOOP", "in NOOP", "in NOOP", "out NOOP", "out NOOP"), received);
    }
}
