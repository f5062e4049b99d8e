package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers bound in a context for the text of a resource code.
 *
 * @see StringResource
 */
public class GetStringRequest extends AbstractRequest {

    private final String code;
    /**
     * Stays null until a handler sets it. StringResource then falls back to the code itself.
     */
    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the text set by a handler, or null when no handler answered.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public GetStringRequest dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * A handler that is not a Handler makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetStringRequest request);
    }
}
