/*
 * Lets a user build a trigger condition for an event class in an expression panel, then check it.
 * The `start` methods gather the event's readable properties of the supported types, their names
 * and their help, then show the panel with this controller as its listener. The later callbacks
 * depend on that state, so `start` must run first. Each insert request opens a helper dialog or
 * controller, and each helper's completion callback inserts text at the panel. Testing and
 * advancing parse the text and walk the resulting tree, checking function and variable names. Any
 * failure is sent to the message controller.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionInsertListener;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.CompletionListener;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionPanelHandler;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerBuilder;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter2;
import com.elrorio.inet.mft.subsystems.triggers.expression.ConditionExpressionFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.ExpressionTestController;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.FunctionExpression;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the one callback target for every helper it opens. The cancel callbacks do nothing, so
 * cancelling a helper leaves the panel text unchanged.
 */
public class ExpressionController implements ExpressionPanel.Listener, PanelHelpDialog.Listener, ExpressionPanelHandler,
        ExpressionInsertListener, OperatorController.Listener, ConstantDialog.Listener, CompletionListener,
        ExpressionMessageController.Listener {

    private static final String GET_HELP_METHOD;
    private static final ConstantExpression TRUE_EXPRESSION;
    private static final String AND_OPERATOR;
    private static final String OR_OPERATOR;
    private static final Class[] SUPPORTED_PROPERTIES_CLASSES;
    private static final Class UPLOAD_FORM_AWARE_EVENT_CLASS;
    private static final List<String> SUPPORTED_OPERATORS;
    private static final String STRING_CONSTANT_TEMPLATE;
    private static final String TRUE_CONSTANT;
    private static final String FALSE_CONSTANT;
    private static final String UPLOAD_FORM_PREFIX;
    /**
     * By use, index 0 is the registry key for the function-help map, index 1 is the registry key
     * for the list given to the test controller, and index 2 is the key read from each function's
     * Resources to get its help text.
     */
    private static final String[] lookupStrings;

    /**
     * Builds every helper against the same parent component. The unchecked cast means a registry
     * entry that is not a Map fails here rather than later.
     */
    public static ExpressionController defaultController(Component parent, ExpressionPanel panel) {
        return new ExpressionController(panel,
                new PanelHelpDialog(parent),
                TriggerPresenter2.create(parent),
                TriggerPresenter.create(parent),
                OperatorController.defaultController(parent),
                new ConstantDialog(parent),
                TriggerBuilder.create(parent),
                new ExpressionMessageController(parent),
                ExpressionTestController.defaultController(parent),
                (Map) Registry.get(lookupStrings[0]));
    }

    private final ExpressionPanel panel;
    private final PanelHelpDialog helpDialog;
    private final TriggerPresenter2 eventPropertiesController;
    private final TriggerPresenter functionController;
    private final OperatorController operatorController;
    private final ConstantDialog constantDialog;
    private final TriggerBuilder timeExpressionController;
    private final ExpressionMessageController messageController;
    private final ExpressionTestController expressionTestController;
    /**
     * Its keys are the only function names that validation accepts, and its values supply the help
     * text for each function.
     */
    private final Map<String, Resources> functionsHelp;
    /**
     * The three fields below are null until `start` runs, and each `start` call replaces them.
     * `eventPropertiesHelp` stays null when the help method cannot be invoked on the event class.
     */
    private List<ObjectProperty> eventObjectProperties;
    private List<String> eventProperties;
    private Resources eventPropertiesHelp;

    public ExpressionController(ExpressionPanel panel, PanelHelpDialog helpDialog,
                                TriggerPresenter2 eventPropertiesController,
                                TriggerPresenter functionController, OperatorController operatorController,
                                ConstantDialog constantDialog,
                                TriggerBuilder timeExpressionController,
                                ExpressionMessageController messageController,
                                ExpressionTestController expressionTestController,
                                Map<String, Resources> functionsHelp) {
        // Each collaborator is checked before it is stored, so a missing dependency fails at
        // construction and not at the first callback.
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(helpDialog);
        this.helpDialog = helpDialog;
        Assert.notNull(eventPropertiesController);
        this.eventPropertiesController = eventPropertiesController;
        Assert.notNull(functionController);
        this.functionController = functionController;
        Assert.notNull(operatorController);
        this.operatorController = operatorController;
        Assert.notNull(constantDialog);
        this.constantDialog = constantDialog;
        Assert.notNull(timeExpressionController);
        this.timeExpressionController = timeExpressionController;
        Assert.notNull(messageController);
        this.messageController = messageController;
        Assert.notNull(expressionTestController);
        this.expressionTestController = expressionTestController;
        Assert.notNull(functionsHelp);
        this.functionsHelp = functionsHelp;
    }

    @SuppressWarnings({"unchecked"})
    public void start(Class eventClass, Collection<ObjectProperty> schedulerProperties) {
        // The names are taken from the property list, so the list must be built first; both hold
        // the same properties in the same sorted order.
        eventObjectProperties = getEventProperties(eventClass, schedulerProperties);
        eventProperties = Algorithms.copy(TransformIterator.iterator(eventObjectProperties,
                new ObjectProperty.NameExtractor()));
        eventPropertiesHelp = getEventPropertiesHelp(eventClass);
        // Clears any earlier expression so that the editor opens empty.
        panel.reset();
        panel.show(this);
    }

    public void start(Class eventClass, Collection<ObjectProperty> schedulerProperties, String expression) {
        eventObjectProperties = getEventProperties(eventClass, schedulerProperties);
        eventProperties = Algorithms.copy(TransformIterator.iterator(eventObjectProperties,
                new ObjectProperty.NameExtractor()));
        eventPropertiesHelp = getEventPropertiesHelp(eventClass);
        // The always-true constant appears as an empty editor, which mirrors `parseExpression`
        // turning empty text back into `TRUE_EXPRESSION`, so a default condition survives a round
        // trip. `expression` must not be null, because `equals` is called on it.
        panel.setExpression(expression.equals(TRUE_EXPRESSION.toString()) ? "" : expression);
        panel.show(this);
    }

    // ExpressionPanel.Listener

    public void onInsertVariable(ExpressionPanel panel) {
        eventPropertiesController.start(this, eventProperties, eventPropertiesHelp);
    }

    public void onInsertFunction(ExpressionPanel panel) {
        functionController.start(this);
    }

    public void onInsertOperator(ExpressionPanel panel) {
        operatorController.start(this, SUPPORTED_OPERATORS);
    }

    public void onInsertConstant(ExpressionPanel panel) {
        // The dialog is set up before it is shown, so it opens already typed for the left operand.
        adjustConstantDialog();
        constantDialog.show(this);
    }

    public void onInsertAndOperator(ExpressionPanel panel) {
        panel.insert(AND_OPERATOR);
    }

    public void onInsertOrOperator(ExpressionPanel panel) {
        panel.insert(OR_OPERATOR);
    }

    public void onInsertTimeExpression(ExpressionPanel panel) {
        timeExpressionController.start(this, eventPropertiesHelp);
    }

    public void onTestExpression(ExpressionPanel panel) {
        String expressionText = this.panel.getExpressionText();
        try {
            // Empty text becomes `TRUE_EXPRESSION`, a constant that validation does not inspect,
            // so an empty editor tests as an always-true condition.
            UnaryFunction expression = parseExpression(expressionText);
            validateExpression(expression);
            expressionTestController.start(expressionText, expression,
                    eventObjectProperties,
                    (List) Registry.get(lookupStrings[1]));
        } catch (BadEventPropertyException eepe) {
            messageController.showUnknownEventPropertyError(this, eepe.getMessage());
        } catch (BadFunctionException bfe) {
            messageController.showUnknownFunctionError(this, bfe.getMessage());
        } catch (Throwable ce) {
            messageController.showCompilationError(this, ce);
        }
    }

    /**
     * Returns true to let the user advance. Empty text is accepted without parsing; otherwise the
     * text is parsed and validated. On any failure the matching message is shown and false keeps
     * the user on this step.
     */
    public boolean onNextStep(ExpressionPanel panel) {
        String expressionText = panel.getExpressionText();
        if (expressionText.length() == 0) {
            return true;
        }
        try {
            UnaryFunction expression = ConditionExpressionFactory.expressionForData(expressionText);
            validateExpression(expression);
            return true;
        } catch (BadEventPropertyException eepe) {
            messageController.showUnknownEventPropertyError(this, eepe.getMessage());
        } catch (BadFunctionException bfe) {
            messageController.showUnknownFunctionError(this, bfe.getMessage());
        } catch (Throwable ce) {
            messageController.showCompilationError(this, ce);
        }
        return false;
    }

    /**
     * Event-property help is checked first, so a name that is both a property and a function
     * returns the property's help. A name found in neither returns an empty string.
     */
    public String getHelp(ExpressionPanel panel, String function) {
        if (eventPropertiesHelp.contains(function)) {
            return eventPropertiesHelp.getString(function);
        }
        if (functionsHelp.containsKey(function)) {
            return functionsHelp.get(function).getString(lookupStrings[2]);
        }
        return "";
    }

    public void onHelpRequested(ExpressionPanel panel) {
        helpDialog.show(this);
    }

    // PanelHelpDialog.Listener

    public void onClose(PanelHelpDialog dialog) {
        dialog.hide();
    }

    // ExpressionPanelHandler

    public void onCompleted(TriggerPresenter2 controller, String property) {
        panel.insert(property);
    }

    public void onCancelled(TriggerPresenter2 propertiesController) {
    }

    // ExpressionInsertListener

    public void onCompleted(TriggerPresenter controller, String property) {
        panel.insert(property);
    }

    public void onCancelled(TriggerPresenter controller) {
    }

    // OperatorController.Listener

    public void onCompleted(OperatorController controller, String operator) {
        panel.insert(operator);
    }

    public void onCancelled(OperatorController operatorController) {
    }

    // ConstantDialog.Listener

    public void onSubmit(ConstantDialog dialog, String value) {
        dialog.hide();
        panel.insert(String.format(STRING_CONSTANT_TEMPLATE, value));
    }

    public void onSubmit(ConstantDialog dialog, long value) {
        dialog.hide();
        panel.insert(Long.toString(value));
    }

    public void onSubmit(ConstantDialog dialog, boolean value) {
        dialog.hide();
        panel.insert(value ? TRUE_CONSTANT : FALSE_CONSTANT);
    }

    public void onCancel(ConstantDialog dialog) {
        dialog.hide();
    }

    // CompletionListener

    public void onCompleted(TriggerBuilder builder, String expression) {
        panel.insert(expression);
    }

    public void onCancelled(TriggerBuilder builder) {
    }

    // ExpressionMessageController.Listener

    public void onErrorShown(ExpressionMessageController controller) {
    }

    public String getExpressionText() {
        return panel.getExpressionText();
    }

    /**
     * Never throws: on any parse failure it returns an empty `BinaryExpression` instead of the
     * parsed tree.
     */
    public UnaryFunction<ExpressionContext, Object> getExpression() {
        try {
            return parseExpression(panel.getExpressionText());
        } catch (Throwable e) {
            return new BinaryExpression();
        }
    }

    @SuppressWarnings({"unchecked"})
    private List<ObjectProperty> getEventProperties(Class eventClass, Collection<ObjectProperty> schedulerProperties) {
        List properties = new LinkedList<ObjectProperty>();
        for (Class supportedPropertyClass : SUPPORTED_PROPERTIES_CLASSES) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(eventClass, supportedPropertyClass)));
            if (ExpressionPanel.flag) break;
        }
        if (eventClass == UPLOAD_FORM_AWARE_EVENT_CLASS) {
            properties.addAll(schedulerProperties);
        }
        Collections.sort(properties);
        return properties;
    }

    /**
     * Any exception from the reflective call gives null, for example when the event class has no
     * such method.
     */
    private Resources getEventPropertiesHelp(Class eventClass) {
        try {
            return (Resources) MethodInvoker.invoke(eventClass, GET_HELP_METHOD);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only non-empty text reaches the factory; empty text maps to the always-true constant.
     */
    private UnaryFunction<ExpressionContext, Object> parseExpression(String expressionText) throws Exception {
        return expressionText.length() > 0 ?
                ConditionExpressionFactory.expressionForData(expressionText) :
                TRUE_EXPRESSION;
    }

    @SuppressWarnings("unchecked")
    private void validateExpression(UnaryFunction<ExpressionContext, Object> expression)
            throws Exception {
        if (expression instanceof FunctionExpression) {
            validateExpression((FunctionExpression) expression);
        } else if (expression instanceof VariableExpression) {
            validateExpression((VariableExpression) expression);
        } else if (expression instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) expression;
            validateExpression(binaryExpression.getLeftExpression());
            validateExpression(binaryExpression.getRightExpression());
        }
    }

    @SuppressWarnings("unchecked")
    private void validateExpression(FunctionExpression expression) throws Exception {
        String functionName = expression.getFunctionName();
        if (!functionsHelp.containsKey(functionName)) {
            throw new BadFunctionException(functionName);
        }
        for (UnaryFunction param : expression.getParameters()) {
            validateExpression(param);
            if (ExpressionPanel.flag) break;
        }
    }

    /**
     * A variable passes if it is one of the event's property names or starts with the upload-form
     * prefix. The prefix check does not depend on the event class.
     */
    private void validateExpression(VariableExpression expression) throws Exception {
        String variableName = expression.getVariableName();
        if (!eventProperties.contains(variableName) && !variableName.startsWith(UPLOAD_FORM_PREFIX)) {
            throw new BadEventPropertyException(variableName);
        }
    }

    /**
     * The reset comes first so that a type from an earlier use does not persist when no left
     * operand type is found.
     */
    private void adjustConstantDialog() {
        constantDialog.reset();
        Class clazz = getLeftOperandType();
        if (clazz == null) {
            return;
        } else {
            constantDialog.setConstantType(clazz);
        }
    }

    @SuppressWarnings({"unchecked"})
    private Class getLeftOperandType() {
        String name = getLeftOperand();
        if (!StringTools.isValidString(name)) {
            return null;
        }
        for (ObjectProperty property : eventObjectProperties) {
            if (property.getName().equals(name)) {
                return property.getPropertyType();
            }
            if (ExpressionPanel.flag) break;
        }
        return null;
    }

    /**
     * Splits on single spaces and takes the second-to-last token. For example, "size > " splits to
     * ["size", ">"], because trailing empty strings are dropped, and "size" is returned. Text with
     * fewer than two tokens gives null.
     */
    private String getLeftOperand() {
        String[] parts = panel.getCurrentExpressionText().split(" ");
        if (parts.length < 2) {
            return null;
        }
        return parts[parts.length - 2];
    }

    /**
     * For a string of one character, XORs that character with 15 before `decode` applies its own
     * key.
     */
    private static char[] toChars(String lookupString) {
        char[] chars = lookupString.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 15);
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index, then interns the result, so equal
     * constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= getLookupStringKey(i);
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions, so indices 0 and 5 use the same value.
     */
    private static char getLookupStringKey(int i) {
        switch (i % 5) {
            case 0: return '9';
            case 1: return 'S';
            case 2: return 'C';
            case 3: return '[';
            default: return 15;
        }
    }

    /**
     * The message is the unknown function name, which is shown to the user as is.
     */
    private static class BadFunctionException extends Exception {
        private BadFunctionException(String functionName) {
            super(functionName);
        }
    }

    /**
     * The message is the unknown variable name, which is shown to the user as is.
     */
    private static class BadEventPropertyException extends Exception {
        private BadEventPropertyException(String propertyName) {
            super(propertyName);
        }
    }

    static {
        AND_OPERATOR = decode(toChars(""));
        UPLOAD_FORM_PREFIX = decode(toChars(""));
        STRING_CONSTANT_TEMPLATE = decode(toChars(""));
        GET_HELP_METHOD = decode(toChars(""));
        TRUE_CONSTANT = decode(toChars(""));
        OR_OPERATOR = decode(toChars(""));
        FALSE_CONSTANT = decode(toChars(""));
        lookupStrings = new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")) };
        TRUE_EXPRESSION = new ConstantExpression(Boolean.TRUE);
        // Only properties of these primitive types and String are offered or accepted as
        // variables.
        SUPPORTED_PROPERTIES_CLASSES = new Class[]{
                boolean.class,
                byte.class,
                short.class,
                int.class,
                long.class,
                String.class
        };
        UPLOAD_FORM_AWARE_EVENT_CLASS = FileUploadEvent.class;
        // Handed unchanged to the operator controller, in this order, each time an operator is
        // requested.
        SUPPORTED_OPERATORS = CollectionTools.list(new String[]{
                "",
                decode(toChars("")),
                "",
                "",
                decode(toChars("")),
                decode(toChars("")),
                "",
                decode(toChars("")),
                "",
                decode(toChars(""))
        });
    }
}
