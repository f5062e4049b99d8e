/*
 * Coordinates the DLP rules tab for one domain: it loads the domain's rules, shows them in a
 * DlpPanel and passes them to Registry.setDlpRules. Panel buttons arrive here and start the create
 * editor, the edit editor or the delete confirmation. Their callbacks come back here, change the
 * shared rule list and push it again to both the panel and Registry. loadDomain has to run first,
 * since it registers this controller with the panel and starts the load that supplies the list.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DlpRuleEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DlpRuleDeleteTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DlpRulesLoadTask;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.List;

public class DlpController implements DlpPanelListener, DlpDomainListener, DlpRuleListener, DeleteConfirmListener,
                                        com.elrorio.inet.mft.subsystems.gui.operation.DlpRuleListener, DlpRuleEventListener {

    private final DlpPanel panel;
    private final DlpRuleController createOperation;
    private final RuleEditorPresenter editOperation;
    private final DlpDeleteConfirmer deleteConfirmer;
    private final DlpRulesLoadTask loadOperation;
    private final DlpRuleDeleteTask deleteOperation;

    private String domainName;
    /**
     * Null until onRules delivers the loaded list; this same object is handed to the panel, which
     * sorts it in place, so the panel and controller hold one list.
     */
    private List<DlpRule> rules;

    /**
     * Builds every collaborator against the same parent component so their dialogs open over it.
     */
    public static DlpController create(Component parent, DlpPanel panel) {
        return new DlpController(panel,
            DlpRuleController.create(parent),
            RuleEditorPresenter.create(parent),
            new DlpDeleteConfirmer(parent),
            DlpRulesLoadTask.create(parent),
            DlpRuleDeleteTask.create(parent)
        );
    }

    public DlpController(DlpPanel panel, DlpRuleController createOperation,
                         RuleEditorPresenter editOperation,
                         DlpDeleteConfirmer deleteConfirmer,
                         DlpRulesLoadTask loadOperation,
                         DlpRuleDeleteTask deleteOperation) {
        Assert.notNull(panel);
        this.panel = panel;

        Assert.notNull(createOperation);
        this.createOperation = createOperation;

        Assert.notNull(editOperation);
        this.editOperation = editOperation;

        Assert.notNull(deleteConfirmer);
        this.deleteConfirmer = deleteConfirmer;

        Assert.notNull(loadOperation);
        this.loadOperation = loadOperation;

        Assert.notNull(deleteOperation);
        this.deleteOperation = deleteOperation;
    }

    public void loadDomain(DomainDescriptor domain) {
        // domainName is set before the load begins because later callbacks use it for Registry and
        // for the editors.
        domainName = domain.getName();
        panel.setController(this);

        loadOperation.begin(this, domainName);
    }

    /**
     * Reached from the panel's add button; opens the create editor with the current list.
     */
    public void onCancel() {
        createOperation.open(this, domainName, rules);
    }

    public void onEdit(DlpRule rule) {
        editOperation.open(this, domainName, rule);
    }

    /**
     * Reached from the panel's delete button; deletion starts only once the user confirms.
     */
    public void onSave(DlpRule rule) {
        deleteConfirmer.confirmDelete(this, rule);
    }

    /**
     * Adds the new rule, then setRules re-sorts the list with DlpRule.NameComparator before it is
     * published.
     */
    public void onCreated(DlpRuleController operation, DlpRule rule) {
        rules.add(rule);
        panel.setRules(rules);

        Registry.setDlpRules(domainName, rules);
    }

    public void onCreateCancelled(DlpRuleController operation) {
        // nothing to do
    }

    /**
     * The rule argument is not used; the current list is only redrawn and republished.
     */
    public void onEdited(RuleEditorPresenter operation, DlpRule rule) {
        panel.setRules(rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onEditCancelled(RuleEditorPresenter operation) {
        // nothing to do
    }

    public void onConfirmed(DlpRule rule) {
        deleteOperation.deleteRule(this, domainName, rule);
    }

    public void onCancelled() {
        // nothing to do
    }

    public void onRules(DlpRulesLoadTask operation, List<DlpRule> rules) {
        this.rules = rules;
        panel.setRules(this.rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onCompleted(DlpRulesLoadTask operation) {
        // nothing to do
    }

    /**
     * Drops the rule from the list by equals once the delete task reports it.
     */
    public void onRuleChanged(DlpRuleDeleteTask operation, DlpRule rule) {
        rules.remove(rule);
        panel.setRules(this.rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onRuleRemoved(DlpRuleDeleteTask operation) {
    }
}
