/*
 * Takes a name and a value in, and gathers a map of string keys to integer counts out. A handler
 * may add entries with addParameters during accept, and the caller reads them with getParameters
 * afterwards. onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the search index for the tags of an account's files and how often each is used.
 */
public class ParameterMapRequest implements Request<ParameterMapRequestHandler> {

    private final String name;
    private final String value;
    /**
     * Starts empty and is never replaced; getParameters returns this same map, not a copy.
     */
    private final Map<String, Integer> parameters = new HashMap<String, Integer>();

    public ParameterMapRequest(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Map<String, Integer> getParameters() {
        return parameters;
    }

    public void addParameters(Map<String, Integer> counts) {
        // putAll overwrites rather than sums: adding {a=2} after {a=3} leaves a=2.
        parameters.putAll(counts);
    }

    public boolean accept(ParameterMapRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
