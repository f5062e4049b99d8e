/*
 * Connects the banned-files panel to the domain's upload limit settings. It fills the panel from
 * the stored descriptor or from defaults, turns the panel back into a descriptor, and handles
 * adding and deleting rules. Adding goes through a rule form; its submit checks the pattern, the
 * scopes and duplicates before the rule reaches the panel.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RegularExpressionFileOperationRule;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Edits the banned-file rules of a domain (its upload limit service) in the {@link BannedFilesPanel}.
 */
public class BannedFilesController extends AbstractController<BannedFilesPanel, UploadLimitServiceDescriptor>
        implements BannedFilesPanel.Listener, RegularExpressionRuleForm.Listener {

    private final RegularExpressionRuleForm ruleForm;

    public BannedFilesController(EventContext context, String domainName) {
        super(context, domainName);
        // One dialog, parented on the application frame, serves every add.
        ruleForm = new RegularExpressionRuleDialog(Registry.getFrame());
    }

    protected void initView() {
        view.setEnabled(descriptor.isEnabled());
        view.setRules(descriptor.getRules());
    }

    protected void initDefaultView() {
        view.setEnabled(false);
        // The defaults are a disabled service with no rules.
        view.setRules(Collections.<FileOperationRule>emptySet());
    }

    protected Class<? extends UploadLimitServiceDescriptor> getDescriptorClass() {
        return UploadLimitServiceDescriptor.class;
    }

    protected UploadLimitServiceDescriptor newDescriptor(BannedFilesPanel panel) {
        // A LinkedHashSet keeps the panel's rule order and drops duplicates.
        return new UploadLimitServiceDescriptor(new LinkedHashSet<FileOperationRule>(panel.getRules()), panel.isEnabled());
    }

    public void onAddRule(BannedFilesPanel panel) {
        ruleForm.show(this);
    }

    public void onDeleteRule(BannedFilesPanel panel) {
        // Works on a copy, so the collection the panel returned is not changed in place; the panel
        // then receives the remaining rules.
        Collection<FileOperationRule> rules = new ArrayList<FileOperationRule>(panel.getRules());
        rules.removeAll(panel.getSelection());
        panel.setRules(rules);
    }

    public void onSubmit(RegularExpressionRuleForm form) {
        String pattern = form.getPattern();
        try {
            // Compiling only validates the pattern; the rule stores the source text.
            Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            // The form stays open and shows the regex engine's description of the error.
            form.showBadPatternError(e.getDescription());
            return;
        }
        FileOperationRule.Scope[] scopes = form.getScopes();
        // A rule must apply to at least one scope.
        if (scopes.length == 0) {
            form.showBadScopeError();
            return;
        }
        FileOperationRule rule = new RegularExpressionFileOperationRule(pattern, scopes);
        // The duplicate check relies on the rule's equals and compares against the rules the panel
        // currently shows.
        if (view.getRules().contains(rule)) {
            form.showAlreadyContainsError();
            return;
        }
        // The form is hidden only after every check passes, so on any error the user's input stays
        // in place for correction.
        form.hide();
        view.addRule(rule);
    }

    public void onCancel(RegularExpressionRuleForm form) {
        form.hide();
    }
}
