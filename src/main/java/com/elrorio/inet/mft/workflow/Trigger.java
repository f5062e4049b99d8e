/*
 * Holds one workflow trigger definition: a name, a description, the event class it reacts to, a
 * condition expression along with its source text, the action contexts to run, and whether it
 * allows an error event and is enabled. The constructors chain to the full constructor, which
 * stores every value as given. The copy constructor gives the new trigger its own `ActionContext`
 * copies while sharing the other references. The setters validate some fields but not others.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

@SuppressObfuscation
public class Trigger {
    /**
     * Has zero length, so one instance can be shared by every default-constructed trigger without
     * exposing any elements to change.
     */
    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];

    private String name;
    private String description;
    private Class eventClass;
    private UnaryFunction<ExpressionContext, Object> expression;
    private String expressionString;
    private ActionContext[] contexts;
    private boolean allowErrorEvent;
    private boolean enabled;

    /**
     * A null input produces an empty array, and each element is copied through the `ActionContext`
     * copy constructor so the copy does not share context objects.
     */
    private static ActionContext[] cloneContexts(ActionContext[] contexts) {
        ActionContext[] clone = new ActionContext[contexts != null ? contexts.length : 0];
        int index = 0;

        while(clone.length > index) {
            clone[index] = new ActionContext(contexts[index]);
            index++;
            if (AbstractAction.activityFlag != 0) {
                break;
            }
        }

        return clone;
    }

    /**
     * Performs no null checks or copying, so the caller's `contexts` array becomes the trigger's
     * own array.
     */
    public Trigger(String name, String description, Class eventClass, UnaryFunction<ExpressionContext, Object> expression, String expressionString, ActionContext[] contexts, boolean allowErrorEvent, boolean enabled) {
        this.name = name;
        this.description = description;
        this.eventClass = eventClass;
        this.expression = expression;
        this.expressionString = expressionString;
        this.contexts = contexts;
        this.allowErrorEvent = allowErrorEvent;
        this.enabled = enabled;
    }

    /**
     * Derives the source text from `expression.toString()`, so a null expression throws
     * `NullPointerException` here.
     */
    public Trigger(String name, String description, Class eventClass, UnaryFunction<ExpressionContext, Object> expression, ActionContext[] contexts, boolean allowErrorEvent, boolean enabled) {
        this(name, description, eventClass, expression, expression.toString(), contexts, allowErrorEvent, enabled);
    }

    /**
     * Defaults to enabled, error events not allowed and no contexts; the name, description, event
     * class and expression stay null until set.
     */
    public Trigger() {
        this(null, null, null, null, null, DEFAULT_CONTEXTS, false, true);
    }

    /**
     * Only the contexts are copied; the expression object and the event class are shared with
     * `original`.
     */
    public Trigger(Trigger original) {
        this(original.name, original.description, original.eventClass, original.expression, original.expressionString, cloneContexts(original.contexts), original.allowErrorEvent, original.enabled);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike the constructors, which accept any name, this setter validates the name with
        // `Assert.isValidString` before storing it.
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // This setter rejects null, even though the constructors allow a null description.
        Assert.notNull(description);
        this.description = description;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return expression;
    }

    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public String getExpressionString() {
        return expressionString;
    }

    /**
     * No check is made here; setting null makes `getExpressionText` fall back to the expression's
     * `toString()`.
     */
    public void setExpressionString(String expressionString) {
        this.expressionString = expressionString;
    }

    /**
     * Returns the internal array itself, so changes made to it by the caller alter this trigger.
     */
    public ActionContext[] getContexts() {
        return contexts;
    }

    /**
     * Stored without copying, and null is accepted.
     */
    public void setContexts(ActionContext[] contexts) {
        this.contexts = contexts;
    }

    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * For example, when a trigger is built from only an expression, the stored text is used; when
     * the text is later set to null, `expression.toString()` is used, and that throws if the
     * expression is also null.
     */
    public String getExpressionText() {
        return expressionString != null ? expressionString : expression.toString();
    }

    @Override
    public String toString() {
        int _flag = AbstractAction.activityFlag;
        // Quoted fields are wrapped in `'` characters, and the contexts are rendered through
        // `ArrayTools.toString`.
        String returnValue = strings[4] + name + '\'' + strings[6] + description + '\'' + strings[1] + eventClass + strings[7] + expression + strings[3] + expressionString + '\'' + strings[5] + ArrayTools.toString(contexts) + strings[0] + allowErrorEvent + strings[2] + enabled + '}';
        if (_flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return returnValue;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 46);
        }

        return chars;
    }

    // Decodes an XOR-encoded string constant using a five-value repeating key
    private static String decodeString(char[] operand) {
        // Works on the array in place and interns the result, as the other classes here do.
        for (int i = 0; i < operand.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 46;
            }

            operand[i] = (char)(operand[i] ^ key);
        }

        return (new String(operand)).intern();
    }
    /**
     * Eight pieces, which `toString` indexes directly, so the order of this table matters.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

}
