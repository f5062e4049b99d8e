/*
 * Checks the start, stop and dispose life cycle of the service base class. It uses a subclass that
 * records each hook call together with the started flag seen inside it.
 */
package com.elrorio.util.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AbstractServiceTest {

    static class Recorder extends AbstractService<String> {
        final List<String> calls = new ArrayList<String>();
        Exception failure;

        protected void actualStart() throws Exception {
            // Logs the context passed to start and whether the service already counts as started
            // inside the hook.
            calls.add("start " + context + " " + isStarted());
            if (failure != null)
                throw failure;
        }

        protected void actualStop() {
            calls.add("stop " + isStarted());
        }

        protected void actualDispose() {
            calls.add("dispose");
        }
    }

    @Test
    void startsOnceWithItsConfigurationAndStopsBeforeDisposing() throws Exception {
        Recorder service = new Recorder();
        service.start("conf");
        // A second start while running is ignored, so the context stays conf.
        service.start("other");
        assertTrue(service.isStarted());
        // Dispose on a running service stops it first, and the later stop adds no further call.
        service.dispose();
        service.stop();
        assertFalse(service.isStarted());
        assertEquals(List.of("start conf true", "stop false", "dispose"), service.calls);
    }

    @Test
    void failedStartLeavesTheServiceStoppedAndKeepsTheCause() {
        Recorder service = new Recorder();
        service.failure = new IllegalStateException("port in use");
        Service.ServiceException e = assertThrows(Service.ServiceException.class, () -> service.start("conf"));
        assertSame(service.failure, e.getCause());
        assertFalse(service.isStarted());
        service.stop();
        assertEquals(1, service.calls.size());
    }
}
