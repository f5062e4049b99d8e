package com.elrorio.inet.mft.workflow;

import com.elrorio.util.SuppressObfuscation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One action of a trigger: the action class to create and the named parameter expressions that
 * the trigger service evaluates and hands to the action's setters.
 */
@SuppressObfuscation
public class ActionContext {
    private Class actionClass;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ActionContext() {
    }

    /**
     * The parameters map is copied, so changing the copy leaves the original alone.
     */
    public ActionContext(ActionContext original) {
        this.actionClass = original.actionClass;
        this.parameters.putAll(original.parameters);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        this.actionClass = actionClass;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String[] getParameters() {
        // Names in insertion order; setting an existing name again keeps its place.
        return parameters.keySet().toArray(new String[0]);
    }

    public Map<String, String> getParametersMap() {
        // A copy: changes to it do not reach this context.
        return new LinkedHashMap<String, String>(parameters);
    }

    /** Restores the parameters when the domain settings are read back (they are stored as beans). */
    public void setParametersMap(Map<String, String> parameters) {
        // Replaces all parameters; a null map throws NullPointerException after the old ones are
        // already cleared.
        this.parameters.clear();
        this.parameters.putAll(parameters);
    }
}
