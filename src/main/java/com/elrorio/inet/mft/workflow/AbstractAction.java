/*
 * Base class for workflow actions that runs a subclass's `execute()` and records whether it
 * succeeded and what result message it produced. A caller first injects the event, the
 * event-context map and the file-system provider through the setters, then calls `execute(domain,
 * triggerName)`. That method stores the domain and trigger name, resets the previous outcome and
 * runs the hook. On failure it fills in a message, logs a warning and rethrows the error wrapped
 * in an `ActionException`. Property descriptions and examples are looked up in a `Resources`
 * bundle chosen at construction.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressObfuscation
public abstract class AbstractAction implements Action {
    /**
     * Format pattern passed to `String.format` with the property name as its only argument,
     * producing the resource key for that property's example.
     */
    private static final String PROPERTY_EXAMPLE_KEY_FORMAT = decodeString(decodeChars(""));
    public static final PropertyDescriptor TRIGGER_ERROR_MESSAGE_DESCRIPTOR;
    public static final PropertyDescriptor LOG_ACTION_DESCRIPTOR;

    /**
     * Starts as true, so an action is marked for logging unless `setLogAction(false)` is called.
     */
    protected boolean loggable = true;

    /**
     * The fields from here to `triggerErrorMessage` hold the state of the latest `execute` call
     * and are overwritten on each run.
     */
    protected EventContext domain;
    protected String triggerName;
    protected boolean success;
    protected String resultMessage;
    protected String triggerErrorMessage;
    /**
     * The logger name comes from the `strings` table, which the static block fills before any
     * instance exists.
     */
    protected final Logger logger = Logger.getLogger(strings[3]);

    protected Object event;
    /**
     * Read only through `getEventProperty`, so `setEventContext` must be called before a subclass
     * reads event properties.
     */
    private Map<String, Object> eventContext;
    protected FileSystemProvider operationService;
    protected Resources resources;

    /**
     * Uses the bundle name stored in the `strings` table; subclasses with their own bundle call
     * the one-argument constructor instead.
     */
    protected AbstractAction() {
        this(strings[1]);
    }

    protected AbstractAction(String resourceName) {
        resources = new Resources(resourceName);
    }

    /**
     * The property name itself is the resource key; a missing key yields null rather than an
     * error.
     */
    public String getPropertyDescription(String name) {
        return getResourceString(name, null);
    }

    /**
     * Unlike descriptions, the key is derived from the name through the format, and a missing key
     * also yields null.
     */
    public String getPropertyExample(String name) {
        return getResourceString(String.format(PROPERTY_EXAMPLE_KEY_FORMAT, name), null);
    }

    public boolean isLogAction() {
        return loggable;
    }

    public void setLogAction(boolean logAction) {
        this.loggable = logAction;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getTriggerErrorMessage() {
        return triggerErrorMessage;
    }

    public void setTriggerErrorMessage(String triggerErrorMessage) {
        this.triggerErrorMessage = triggerErrorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEvent(Object event) {
        Assert.notNull(event);
        this.event = event;
    }

    public void setEventContext(Map<String, Object> context) {
        Assert.notNull(context);
        eventContext = context;
    }

    public void setOperationService(FileSystemProvider operationService) {
        Assert.notNull(operationService);
        this.operationService = operationService;
    }

    /**
     * `success` and `resultMessage` are reset first so that a value from an earlier run cannot be
     * reported for this one.
     */
    public void execute(EventContext domain, String triggerName) throws ActionException {
        this.domain = domain;
        this.triggerName = triggerName;
        success = false;
        resultMessage = null;

        try {
            execute();
            success = true;
            // Runs only after the hook returned normally, and keeps any message the subclass set
            // itself.
            adjustSuccessMessage();
        } catch (Throwable t) {
            success = false;
            adjustErrorMessage(t);
            logError(strings[2], t);
            // The exception carries this action, so the caller can read `getResultMessage()` and
            // `getTriggerName()` from it.
            throw new ActionException(t, this);
        }
    }

    /**
     * Subclass hook that does the actual work; throwing anything marks the run as failed.
     */
    protected abstract void execute() throws Exception;

    /**
     * The cast is unchecked, so a wrong `T` fails only where the caller uses the value; an absent
     * key returns null.
     */
    protected <T> T getEventProperty(String name) {
        return (T) eventContext.get(name);
    }

    static {
        // Fills the string table first, because the two descriptors below and every instance's
        // logger depend on it.
        String[] decoded = new String[4];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        strings = decoded;
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false);
        LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false);
    }

    /**
     * Checks the level first so that nothing is logged when `WARNING` is disabled.
     */
    protected void logError(String message, Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, error);
        }

    }

    private void adjustSuccessMessage() {
        if (resultMessage == null) {
            resultMessage = strings[0];
        }

    }

    /**
     * For example, an exception built without a message has a null `getMessage()`, so `toString()`
     * supplies its class name instead.
     */
    private void adjustErrorMessage(Throwable error) {
        if (resultMessage == null) {
            resultMessage = error.getMessage() != null ? error.getMessage() : error.toString();
        }

    }

    /**
     * Checks `contains` first so that a missing key returns `defaultValue` instead of reaching
     * `getString`.
     */
    private String getResourceString(String key, String defaultValue) {
        return resources.contains(key) ? resources.getString(key) : defaultValue;
    }

    public static int activityFlag;
    private static final String[] strings;

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 10);
        }

        return chars;
    }

    // Decodes an XOR-encoded string constant using a five-value repeating key
    private static String decodeString(char[] operand) {
        // The array is modified in place, and interning the result lets equal constants share one
        // `String` instance.
        for (int i = 0; i < operand.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 10;
            }

            operand[i] = (char)(operand[i] ^ key);
        }

        return (new String(operand)).intern();
    }
}
