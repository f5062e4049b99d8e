/*
 * Drives the manager access settings step: start loads the configuration from Registry, builds a
 * mutable rule list from it and fills the view, and every later list change passes through this
 * presenter and is pushed back with view.setRules. Adding uses ManagerAccessDialog, editing uses
 * IPAccessRuleDialog with the row kept in editIndex, and deleting is confirmed through
 * RuleMessages, which calls back removeRule. Both confirm paths check the address for being
 * non-empty and not already listed before touching the list. revert compares a configuration
 * rebuilt from the list and view with the loaded one and, when they differ, hands it to the save
 * task, whose outcome callbacks report to the SettingsCallback.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.ConnectionListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ManagementConfigSaveTask;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;
import java.util.List;

public class IPAccessRulesPresenter implements SettingsStep, ManagementAccessListener, RuleListListener, RuleDialogListener, RuleMessageListener, ConnectionListener {

    private final IpAccessRulesPanel view;
    private final ManagerAccessDialog addDialog;
    private final IPAccessRuleDialog editDialog;
    private final RuleMessages messages;
    private final ManagementConfigSaveTask taskRunner;
    /**
     * Set in start; apply, revert, cancel and the save callbacks dereference it, so start must
     * come first.
     */
    private SettingsCallback parent;
    private ManagementAccessServiceConfiguration configuration;
    /**
     * All add, edit, move and remove operations change only this list and the view; configuration
     * is only read, and revert uses it for comparison.
     */
    private List<IPAccessRule> rules;
    /**
     * Row index passed to editRule. onEditConfirmed replaces the rule at this index, and
     * validateEditedAddress skips this index when looking for duplicates.
     */
    private int editIndex;

    /**
     * Wires every dialog, message helper and the save task's busy dialog and error reporter to the
     * same parent component.
     */
    public static IPAccessRulesPresenter create(Component parent, IpAccessRulesPanel panel) {
        return new IPAccessRulesPresenter(
                panel,
                new ManagerAccessDialog(parent),
                new IPAccessRuleDialog(parent),
                new RuleMessages(parent),
                new ManagementConfigSaveTask(new BusyDialog(parent), new ErrorReporter(parent)));
    }

    public IPAccessRulesPresenter(IpAccessRulesPanel view, ManagerAccessDialog addDialog, IPAccessRuleDialog editDialog, RuleMessages messages, ManagementConfigSaveTask taskRunner) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(addDialog);
        this.addDialog = addDialog;
        Assert.notNull(editDialog);
        this.editDialog = editDialog;
        Assert.notNull(messages);
        this.messages = messages;
        Assert.notNull(taskRunner);
        this.taskRunner = taskRunner;
    }

    @Override
    public void start(SettingsCallback callback) {
        Assert.notNull(callback);
        this.parent = callback;
        // The configuration must be loaded before populateView, which reads both rules and
        // configuration; the parent is told the step is accepted only after the view is filled.
        loadConfiguration();
        populateView();
        this.parent.onStepAccepted(this);
    }

    @Override
    public void apply() {
        parent.onStepApplied(this);
    }

    @Override
    public void revert() {
        // The configuration is rebuilt from the current list and view fields and compared with the
        // loaded one. When nothing changed, the parent is told right away that the step is
        // reverted.
        final ManagementAccessServiceConfiguration currentConfig = buildConfiguration();
        if (!configuration.equals(currentConfig)){
            taskRunner.execute(this, currentConfig);
            // After the save task has been started, this returns when IpAccessRulesPanel.initFlag
            // is 0, leaving onSuccess or onFailure to notify the parent.
            if (IpAccessRulesPanel.initFlag == 0){
                return;
            }
        }
        parent.onStepReverted(this);
    }

    @Override
    public void cancel() {
        parent.onStepCancelled(this);
    }

    @Override
    public void openAddDialog() {
        // Resets the dialog before opening it, so each add starts from its reset state.
        addDialog.reset();
        addDialog.open(this);
    }

    @Override
    public void editRule(IPAccessRule rule, int index) {
        // The index is stored before show, because show blocks on the modal dialog and
        // onEditConfirmed reads editIndex during that time.
        this.editIndex = index;
        editDialog.setAddressMask(rule.getAddressMask());
        editDialog.setReason(rule.getReason());
        editDialog.setAllowed(rule.isAllowed());
        editDialog.show(this);
    }

    @Override
    public void confirmDelete(IPAccessRule rule) {
        messages.confirmRemoveRule(this, rule);
    }

    @Override
    public void moveRuleUp(int index) {
        // Requires index >= 1, since index 0 makes rules.get(-1) throw. Example: [A,B,C] with
        // index 2 becomes [A,C,B].
        IPAccessRule currentRule = rules.get(index);
        IPAccessRule upperRule = rules.get(index-1);
        rules.set(index, upperRule);
        rules.set(index-1, currentRule);
        view.setRules(rules);
        
    }

    @Override
    public void moveRuleDown(int index) {
        // Requires index <= size-2. Example: [A,B,C] with index 0 becomes [B,A,C].
        IPAccessRule currentRule = rules.get(index);
        IPAccessRule lowerRule = rules.get(index+1);
        rules.set(index, lowerRule);
        rules.set(index+1, currentRule);
        view.setRules(rules);
        
    }

    @Override
    public void onAddConfirmed(ManagerAccessDialog dialog) {
        try {
            // Validation runs before close, so on an error the dialog stays open and the list is
            // unchanged.
            validateNewAddress();
            addDialog.close();
            // getUser, getPassword and isAllowed go into the same constructor positions that
            // onEditConfirmed fills with the address mask, reason and allowed flag.
            IPAccessRule rule = new IPAccessRule(
                        addDialog.getUser(), addDialog.getPassword(), addDialog.isAllowed());
            rules.add(rule);
            view.setRules(rules);
        }
        catch (EmptyAddressException emptyAddress) {
            messages.showEmptyAddressError(this);
        }
        catch (DuplicateAddressException duplicate) {
            messages.showDuplicateAddressError(this, addDialog.getUser());
        }
    }

    @Override
    public void onAddCancelled(ManagerAccessDialog dialog) {
        addDialog.close();
    }

    @Override
    public void onEditConfirmed(IPAccessRuleDialog dialog) {
        try {
            validateEditedAddress();
            // The dialog is disposed only after validation passes; on an error it stays showing
            // the entered values.
            editDialog.dispose();
            IPAccessRule rule = new IPAccessRule(
                        editDialog.getAddressMask(), editDialog.getReason(), editDialog.isAllowed());
            // Replaces the rule in place, so it keeps its position in the list.
            rules.set(editIndex, rule);
            view.setRules(rules);
        }
        catch (EmptyAddressException emptyAddress) {
            messages.showEmptyAddressError(this);
        }
        catch (DuplicateAddressException duplicate) {
            messages.showDuplicateAddressError(this, editDialog.getAddressMask());
        }
    }

    @Override
    public void onEditCancelled(IPAccessRuleDialog dialog) {
        editDialog.dispose();
    }

    @Override
    public void removeRule(IPAccessRule rule) {
        // List.remove(Object) removes the first element equal to rule.
        rules.remove(rule);
        view.setRules(rules);
        
    }

    @Override
    public void onDeclined() {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onSuccess(ManagementConfigSaveTask task) {
        // A successful save reports the step as reverted; a failed save reports it as completed
        // instead.
        parent.onStepReverted(this);
    }

    @Override
    public void onFailure(ManagementConfigSaveTask task) {
        parent.onStepCompleted(this);
    }

    private void loadConfiguration() {
        // The configuration is fetched from Registry under configKey and cast to the management
        // access type.
        configuration = (ManagementAccessServiceConfiguration)Registry.get(configKey);
        rules = CollectionTools.list(configuration.getRules());
    }

    private void populateView() {
        view.setListener(this);
        view.setRules(rules);
        // The view receives and returns the authentication timeouts in milliseconds along with the
        // retry count.
        view.setTimeoutMillis(configuration.getAuthenticationTimeout());
        view.setRetryCount(configuration.getMaxAuthenticationAttempts());
        view.setIdleTimeoutMillis(configuration.getMaxAuthenticationTimeout());
    }

    /**
     * Rebuilds the configuration from the current list order and the view's fields, passing null
     * as the last constructor argument.
     */
    private ManagementAccessServiceConfiguration buildConfiguration() {
        return new ManagementAccessServiceConfiguration(
            rules.toArray(new IPAccessRule[rules.size()]),
            view.getTimeoutMillis(), view.getRetryCount(),
            view.getIdleTimeoutMillis(), null);
    }

    /**
     * An empty address throws EmptyAddressException. Otherwise the masks are compared by exact
     * equals, so with a rule "10.0.0.*" the entry "10.0.0.*" throws DuplicateAddressException,
     * while " 10.0.0.*" does not. The do-while repeats while flag, read once from
     * IpAccessRulesPanel.initFlag, is 0.
     */
    private void validateNewAddress() throws EmptyAddressException, DuplicateAddressException {
    	int flag = IpAccessRulesPanel.initFlag;
        String address = addDialog.getUser();
        if (address.length() == 0) {
            throw new EmptyAddressException();
        }
        int index = 0;
        int size = rules.size();
        do {
            if (index >= size){
                return;
            }
            if (rules.get(index).getAddressMask().equals(address)){
                throw new DuplicateAddressException();
            }
            index++;
        }
        while (flag == 0);
    }

    /**
     * Same checks as validateNewAddress, but the rule being edited is skipped. With masks
     * ["a","b"] and editIndex 1, keeping "b" passes, while changing it to "a" throws
     * DuplicateAddressException.
     */
    private void validateEditedAddress() throws EmptyAddressException, DuplicateAddressException {
    	int flag = IpAccessRulesPanel.initFlag;
        String address = editDialog.getAddressMask();
        if (address.length() == 0){
            throw new EmptyAddressException();
        }
        int index = 0;
        int size = rules.size();
        do {
            if (index >= size){
                return;
            }
            if (rules.get(index).getAddressMask().equals(address) && index != editIndex){
                throw new DuplicateAddressException();
            }
            index++;
        }
        while (flag == 0);
        
    }

    private static final String configKey;
    static {
        configKey = decodeKey(toKeyChars(""));
    }

	/**
	 * Works the same way as in the dialog class, but uses its own mask for arrays shorter than two
	 * chars.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] = (char) (chars[0] ^ 0x1c);
        }
        return chars;
	}

	/**
	 * XORs each char with the char at position i mod 5 of this class's own five-char string and
	 * interns the result.
	 */
	private static String decodeKey(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
		  chars[i] = (char) (chars[i] ^ "Q=c\003\034".charAt(i % "Q=c\003\034".length()));
		}
		return new String(chars).intern();
	}
}
