/*
 * Registry and dispatcher for events and requests: handlers are attached per event or request
 * class, post returns a value of the posted type, contexts nest through an enclosed context, and
 * each context holds keyed attributes.
 */
package com.elrorio.util.event;

import java.util.Collection;

public interface EventContext {

    String getName();

    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext enclosedContext);

    <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<? extends H>> eventClass);

    <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<? extends H>> eventClass);

    <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<? extends H>> requestClass);

    <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<? extends H>> requestClass);

    /**
     * bind and unbind take the package-level EventHandler, a type distinct from the
     * Event.EventHandler that attach uses.
     */
    void bind(Class clazz, EventHandler eventHandler);

    void unbind(Class clazz, EventHandler eventHandler);

    <H> Collection<H> getHandlers(Class clazz);

    <H extends Event.EventHandler, E extends Event<H>> E post(E event);

    <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException;

    Object getAttribute(Object key);

    Object removeAttribute(Object key);

    /**
     * Returning an EventContext lets attribute calls be chained.
     */
    EventContext setAttribute(Object key, Object value);
}
