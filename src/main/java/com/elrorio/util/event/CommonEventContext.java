/*
 * A named event context that keeps handler registrations in a Registry and keeps a key/value
 * attribute map. It dispatches events and requests to the handlers registered for their exact
 * runtime class. An event goes to every registered handler in registration order. A request goes
 * to handlers in turn until one accepts it, and otherwise gets onNotHandled. The attach/detach and
 * bind/unbind pairs all write to the same Registry, so every path shares one handler set per
 * class. The enclosed context is only stored and returned; no dispatch here consults it.
 */
package com.elrorio.util.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonEventContext
        implements EventContext {

    private final String name;

    /**
     * Outer context, given at construction or later through setEnclosedContext. It is null when
     * built with the one- or no-argument constructor.
     */
    private EventContext enclosedContext;
    private final Registry registry;
    private final Map<Object, Object> attributes;

    public CommonEventContext(String name, EventContext enclosedContext) {
        this.name = name;
        this.enclosedContext = enclosedContext;
        this.registry = new Registry();
        // A HashMap, so null keys and values are accepted and attributes() yields keys in no fixed
        // order.
        this.attributes = new HashMap();
    }

    public CommonEventContext(String name) {
        this(name, null);
    }

    public CommonEventContext() {
        this(null, null);
    }

    public String getName() {
        return this.name;
    }

    public EventContext getEnclosedContext() {
        return this.enclosedContext;
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    /**
     * Both attach overloads and bind delegate to Registry, which keeps a handler only once per
     * class, so attaching twice does not double delivery.
     */
    public <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<? extends H>> eventClass) {
        this.registry.bind(handler, eventClass);
    }

    public <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<? extends H>> eventClass) {
        this.registry.unbind(handler, eventClass);
    }

    public <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<? extends H>> requestClass) {
        this.registry.bind(handler, requestClass);
    }

    public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<? extends H>> requestClass) {
        this.registry.unbind(handler, requestClass);
    }

    public void clearHandlers() {
        this.registry.clear();
    }

    public void bind(Class clazz, EventHandler eventHandler) {
        this.registry.bind(eventHandler, clazz);
    }

    public void unbind(Class clazz, EventHandler eventHandler) {
        this.registry.unbind(eventHandler, clazz);
    }

    /**
     * Returns the Registry's stored set, or null when nothing is registered for that class, so
     * callers must test for null. Lookup is by the exact class, not its superclasses.
     */
    public <H> Collection<H> getHandlers(Class clazz) {
        return this.registry.getHandlers(clazz);
    }

    /**
     * Registry replaces its set on each bind or unbind instead of editing it, so this loop walks a
     * snapshot. A handler that attaches or detaches during delivery affects only later posts.
     * Returns the same event so callers can read what the handlers wrote into it.
     */
    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        boolean flipped = Request.RequestException.flipped;
        Collection handlers = getHandlers(event.getClass());
        if (handlers != null) {
            Iterator i = handlers.iterator();
            while (i.hasNext()) {
                event.accept((H) (Event.EventHandler) i.next(), this);
                if (flipped)
                    break;
            }
        }
        return event;
    }


    /**
     * A handler's accept returns true to claim the request, which ends dispatch and returns the
     * request at once. onNotHandled runs only when no handler claimed it, including when none are
     * registered, and it may throw RequestException.
     */
    public <H extends Request.RequestHandler, R extends Request<H>>
        R post(R request)
        throws Request.RequestException {
        boolean flipped = Request.RequestException.flipped;
        Collection handlers = getHandlers(request.getClass());
        if (handlers != null) {
            Iterator i = handlers.iterator();
            while (i.hasNext()) {
                if (request.accept((H) (Request.RequestHandler) i.next(), this))
                    return request;
                if (flipped)
                    break;
            }
        }
        request.onNotHandled();
        return request;
    }

    public Object getAttribute(Object key) {
        return this.attributes.get(key);
    }

    public Object removeAttribute(Object key) {
        return this.attributes.remove(key);
    }

    /**
     * Returns this so calls can be chained, e.g. ctx.setAttribute(a, 1).setAttribute(b, 2).
     */
    public CommonEventContext setAttribute(Object key, Object value) {
        this.attributes.put(key, value);
        return this;
    }

    /**
     * Iterates the live key set, so removing through the iterator removes the attribute. Changing
     * the map during iteration can make it fail fast.
     */
    public Iterator<Object> attributes() {
        return this.attributes.keySet().iterator();
    }

    public void clearAttributes() {
        this.attributes.clear();
    }

    /**
     * Joins a fixed prefix with the name; a null name appears as the text null.
     */
    public String toString() {
        return prefix +  this.name + '\'' + '}';
    }

    private static String decodeString(char[] c) {
        int t = 5;
        int s = 0;
        int i = c.length;
        for (; i > s; s++) {
            switch (s % 5) {
                case 0:
                    t = 123;
                    break;
                case 1:
                    t = 43;
                    break;
                case 2:
                    t = 108;
                    break;
                case 3:
                    t = 78;
                    break;
                default:
                    t = 64;
            }
            c[s] = (char) (c[s] ^ t);
        }
        return new String(c).intern();
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ (char) 64);
        }
        return c;
    }

    public static int counter = 0;
    private static final String prefix = decodeString(decodeChars(""));
}
