/*
 * Edits an existing DLP rule through a form dialog and stores the result through a background
 * task. open copies the rule's fields into the form and shows it with this presenter as the form's
 * listener. submit checks the pattern, closes the form and hands a freshly built rule and the
 * expression to StoreDlpRuleTask. When the task reports completion, the edited values are written
 * back onto the original rule and the DlpRuleListener is told. open must run first, since it sets
 * the listener, expression and rule that the later callbacks read.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysSaveListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDlpRuleTask;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.regex.Pattern;

public class RuleEditorPresenter implements DlpRuleFormListener, RuleErrorListener, KeysSaveListener {

    private final DlpRuleForm form;
    private final RuleErrorDialog details;
    private final StoreDlpRuleTask navigator;
    private DlpRuleListener listener;

    private String expression;
    private DlpRule rule;

    /**
     * Builds a form, an error dialog and a store task that all use the given component as their
     * parent.
     */
    public static RuleEditorPresenter create(Component parent){
        return new RuleEditorPresenter(
                new DlpRuleForm(parent),
                new RuleErrorDialog(parent),
                StoreDlpRuleTask.create(parent)
        );
    }

    public RuleEditorPresenter(DlpRuleForm form, RuleErrorDialog details, StoreDlpRuleTask navigator) {
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(details);
        this.details = details;
        Assert.notNull(navigator);
        this.navigator = navigator;
    }

    /**
     * None of the arguments may be null. Each call replaces the previous listener, expression and
     * rule, so the presenter serves one edit at a time.
     */
    public void open(DlpRuleListener listener, String expression, DlpRule rule){
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(expression);
        this.expression = expression;
        Assert.notNull(rule);
        this.rule = rule;
        loadFields();
        form.show(this);
    }

    @Override
    public void submit(DlpRuleForm source) {
        try {
            // Validation runs before dispose, so a bad pattern leaves the form open while the
            // error dialog is shown over it.
            validate();
            form.dispose();
            // The task receives a new rule built from the form, and the original rule stays
            // unchanged until onCompleted.
            DlpRule rule = buildRule();
            navigator.launch(this, expression, rule);
        } catch (InvalidRuleException ex) {
            // The error dialog is given this presenter, which is a RuleErrorListener, so it can
            // call back into it.
            details.show(this);
        }
    }

    @Override
    public void cancel(DlpRuleForm source) {
        form.dispose();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCompleted(StoreDlpRuleTask source) {
        // Only description, scope and pattern are copied back; a name changed in the form does not
        // reach the original rule.
        applyToRule();
        listener.onEdited(this, rule);
        // Clearing the rule means open has to be called again before another completion is
        // handled.
        rule = null;
    }

    @Override
    public void onCancelled(StoreDlpRuleTask source) {
    }

    private void loadFields() {
        form.setName(rule.getName());
        form.setDescription(rule.getDescription());
        form.setScope(rule.getScope());
        // The rule's expression is loaded into the form's pattern field, and submit later
        // validates it as a regular expression.
        form.setPattern(rule.getExpression());
    }

    private void validate() throws InvalidRuleException {
        validatePattern();
    }

    // The pattern must be non-empty and a valid regular expression
    private void validatePattern() throws InvalidRuleException {
        String pattern = form.getPattern();
        if(pattern.length()==0){
            throw new InvalidRuleException(null);
        }
        try {
            // The compiled Pattern is thrown away, so this only checks the syntax. A value such as
            // "a(b" fails to compile and is reported as an invalid rule.
            Pattern.compile(pattern);
        } catch (Exception ex) {
            throw new InvalidRuleException(null);
        }
    }

    private DlpRule buildRule() {
        return new DlpRule(
                form.getName(),
                form.getDescription(),
                form.getScope(),
                form.getPattern()
        );
    }

    /**
     * Writes onto the same rule object that was passed to open, so anyone else holding that object
     * sees the changes.
     */
    private void applyToRule() {
        rule.setDescription(form.getDescription());
        rule.setScope(form.getScope());
        rule.setExpression(form.getPattern());
    }
}
