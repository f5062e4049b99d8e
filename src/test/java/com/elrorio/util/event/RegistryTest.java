/*
 * Checks that the event registry keeps handlers per event class: binding records each handler
 * once, in the order first bound; a class with no bindings yields null rather than an empty
 * collection; and clear drops every binding.
 */
package com.elrorio.util.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RegistryTest {

    @Test
    void handlersAreKeptOncePerEventClassInBindingOrder() {
        Registry registry = new Registry();
        EventHandler first = new EventHandler() { };
        EventHandler second = new EventHandler() { };
        registry.bind(first, String.class);
        registry.bind(second, String.class);
        // Rebinding first must not add a second entry or move it behind second.
        registry.bind(first, String.class);
        List<EventHandler> handlers = new ArrayList<EventHandler>(registry.<EventHandler>getHandlers(String.class));
        assertEquals(List.of(first, second), handlers);
        assertNull(registry.getHandlers(Integer.class));
        registry.clear();
        assertNull(registry.getHandlers(String.class));
    }
}
