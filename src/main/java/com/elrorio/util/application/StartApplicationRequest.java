/*
 * When fired, the request passes itself to each handler visited by iterateHandlers, through
 * accept, and then calls assertNoErrors to raise any errors collected.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StartApplicationRequest extends AbstractRequest {

    public static boolean started;

    public StartApplicationRequest(EventContext eventContext) {
        super(eventContext);
        }

    public void fire()
        throws AbstractRequest.RequestException {
        iterateHandlers();
        assertNoErrors();
        }

    /**
     * Each visited handler must implement Handler, or this cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
        }

    public static interface Handler extends EventHandler {
        public void handle(StartApplicationRequest startApplicationRequest);
        }
    }
