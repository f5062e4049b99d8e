/*
 * Collects a new DLP rule through a dialog and stores it with a task. open records the listener,
 * the current name and the existing rules, so it must run before the dialog callbacks that read
 * them. A valid save closes the dialog, builds pendingRule and launches the task, and onCompleted
 * passes the rule on to the listener. Invalid input goes to the error reporter, and cancel
 * notifies the listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysSaveListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDlpRuleTask;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.List;
import java.util.regex.Pattern;

public class DlpRuleController implements DlpRuleDialogListener, CloseableDialog, KeysSaveListener
{
    public static DlpRuleController create(Component component)
    {
        return new DlpRuleController(new DlpRuleDialog(component), new DlpErrorReporter(component), StoreDlpRuleTask.create(component));
    }

    private final DlpRuleDialog dialog;
    private final DlpErrorReporter messages;
    private final StoreDlpRuleTask operation;

    private DlpDomainListener listener;
    private String currentName;
    private List<DlpRule> rules;
    private DlpRule pendingRule;

    public DlpRuleController(DlpRuleDialog dialog, DlpErrorReporter messages, StoreDlpRuleTask operation)
    {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(messages);
        this.messages = messages;
        Assert.notNull(operation);
        this.operation = operation;
    }

    public void open(DlpDomainListener listener, String currentName, List<DlpRule> rules)
    {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(currentName);
        this.currentName = currentName;
        Assert.notNull(rules);
        this.rules = rules;
        dialog.reset();
        dialog.open(this);
    }

    public void onSave(DlpRuleDialog dialog)
    {
        try
        {
            // Validation runs before close, so on either exception the dialog stays open and only
            // the error message is shown.
            validate();
            this.dialog.close();
            buildRule();
            // The rule is kept in a field because the task reports back later through onCompleted,
            // which reads it.
            operation.launch(this, this.currentName, this.pendingRule);
        }
        catch(InvalidRuleNameException e)
        {
            messages.reportInvalidName(this);
        }
        catch(InvalidRulePatternException e)
        {
            messages.reportInvalidExpression(this);
        }
    }

    public void onCancel(DlpRuleDialog dialog)
    {
        this.dialog.close();
        listener.onCreateCancelled(this);
    }

    public void onClose()
    {
    }

    public void onCompleted(StoreDlpRuleTask task)
    {
        listener.onCreated(this, pendingRule);
        pendingRule = null;
    }

    public void onCancelled(StoreDlpRuleTask task)
    {
    }

    private void validate() throws InvalidRuleNameException, InvalidRulePatternException
    {
        validateName();
        validatePattern();
    }

    private void validateName() throws InvalidRuleNameException
    {
        String name = dialog.getName();
        // An empty name, or one equal (case-sensitive) to any listed rule's name, such as "PII"
        // when a rule "PII" exists, is rejected.
        if (name.length() == 0 || nameExists(name))
        {
            throw new InvalidRuleNameException(null);
        }
    }

    private boolean nameExists(String name)
    {
        // The flag is read once for the whole loop; while it is set the loop stops after the first
        // rule, so only that rule's name is compared.
        boolean reloadPending = DlpPanel.reloadPending;
        for (DlpRule rule : rules)
        {
            if (rule.getName().equals(name))
            {
                return true;
            }
            if (reloadPending) break;
        }
        return false;
    }

    private void validatePattern() throws InvalidRulePatternException
    {
        String content = dialog.getContent();
        // Empty content is rejected up front, since Pattern.compile would accept an empty regex.
        if (content.length() == 0)
        {
            throw new InvalidRulePatternException(null);
        }
        try
        {
            Pattern.compile(content);
        }
        catch (Exception e)
        {
            throw new InvalidRulePatternException(null);
        }
    }

    private void buildRule()
    {
        pendingRule = new DlpRule(dialog.getName(), dialog.getExpression(), dialog.getScope(), dialog.getContent());
    }
}
