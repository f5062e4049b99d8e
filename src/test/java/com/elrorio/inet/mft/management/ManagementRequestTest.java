/*
 * Checks that ManagementRequest.run rethrows whatever execute throws and keeps it as the error,
 * and that a later successful run clears that error.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.util.event.EventContext;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ManagementRequestTest {

    @Test
    void aFailedRequestKeepsItsErrorAndASuccessfulRunClearsIt() throws Exception {
        IOException failure = new IOException();
        // A one-element array lets the anonymous subclass read a flag that the test changes
        // between runs.
        boolean[] fail = {true};
        ManagementRequest request = new ManagementRequest(context()) {
            protected void execute() throws Exception {
                if (fail[0]) {
                    throw failure;
                }
            }
        };
        // The exact exception instance passes through run and is also stored as the error.
        assertSame(failure, assertThrows(IOException.class, request::run));
        assertSame(failure, request.getError());
        fail[0] = false;
        request.run();
        assertNull(request.getError());
    }

    private static EventContext context() {
        // Every call on this proxy context returns null.
        return (EventContext) Proxy.newProxyInstance(EventContext.class.getClassLoader(),
                new Class[]{EventContext.class}, (proxy, method, args) -> null);
    }
}
