/*
 * Runs the driver-list settings step, mediating between DriverListPanel, the add and edit dialogs,
 * the message boxes and a background task. start loads the names from the Registry into one list,
 * registers itself with the panel and shows the list. It then reports the step accepted to the
 * SettingsCallback. Panel callbacks reorder, add, replace or remove entries in that list in place
 * and hand the same list back to the panel each time. Add and edit validate the entered name first
 * and report empty or duplicate names through DriverMessages. start must precede every other
 * method, because listener and drivers are null until it runs.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.KeyUsageListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetDbDriversTask;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;
import java.util.List;

public class DriverListPresenter implements SettingsStep, DriverListPanelListener, InputDialogListener, DbDriverDialogListener, DriverMessagesListener,
        KeyUsageListener {
    
    private final DriverListPanel editorFactory;
    private final InputDialog inputDialog;
    private final DbDriverDialog editDialog;
    private final DriverMessages messages;
    private final SetDbDriversTask busyRunner;
    private SettingsCallback listener;
    private List<String> drivers;
    /**
     * Row chosen by openEditDialog. validateEdit and updateDriver use it to skip and replace that
     * row, and it keeps its value between edits.
     */
    private int editIndex;
    
    private static final String registryKey = decode(toChars(""));

    /**
     * Every collaborator is built on the same parent component, including the busy dialog and
     * error reporter that the task uses.
     */
    public static DriverListPresenter create(Component parent, DriverListPanel panel) {
        return new DriverListPresenter(panel,
                new InputDialog(parent),
                new DbDriverDialog(parent),
                new DriverMessages(parent),
                new SetDbDriversTask(new BusyDialog(parent), new ErrorReporter(parent)));
    }

    /**
     * Each collaborator must be non-null, and Assert rejects it before the field is set.
     */
    public DriverListPresenter(DriverListPanel editorFactory, InputDialog inputDialog, DbDriverDialog dialog, DriverMessages messages,
            SetDbDriversTask busyRunner) {
        Assert.notNull(editorFactory);
        this.editorFactory = editorFactory;
        Assert.notNull(inputDialog);
        this.inputDialog = inputDialog;
        Assert.notNull(dialog);
        this.editDialog = dialog;
        Assert.notNull(messages);
        this.messages = messages;
        Assert.notNull(busyRunner);
        this.busyRunner = busyRunner;
    }
    
    /**
     * Loads the list before refreshView, because refreshView both registers this presenter as the
     * panel's listener and shows the list.
     */
    public void start(SettingsCallback listener) {
        Assert.notNull(listener);
        this.listener = listener;
        loadDrivers();
        refreshView();
        this.listener.onStepAccepted(this);
    }

    public void apply() {
        listener.onStepApplied(this);
    }
    
    public void revert() {
        busyRunner.launch(this, drivers);
    }
    
    public void cancel() {
        listener.onStepCancelled(this);
    }
    
    public void openAddDialog() {
        inputDialog.clearText();
        inputDialog.show(this);
    }
    
    public void openEditDialog(String name, int index) {
        editIndex = index;
        editDialog.setValue(name);
        editDialog.showDialog(this);
    }
    
    public void confirmRemove(String name) {
        messages.confirmRemove(this, name);
    }
    
    /**
     * Swaps in place and requires selected to be at least 1; the panel checks this. For [a, b, c]
     * and selected 2, the result is [a, c, b].
     */
    public void moveUp(int selected) {
        String current = drivers.get(selected);
        String above = drivers.get(selected - 1);
        drivers.set(selected, above);
        drivers.set(selected - 1, current);
        editorFactory.setDrivers(drivers);
    }
    
    /**
     * The mirror of moveUp: it requires selected < size - 1, so for [a, b, c] and selected 0 the
     * result is [b, a, c].
     */
    public void moveDown(int selected) {
        String current = drivers.get(selected);
        String below = drivers.get(selected + 1);
        drivers.set(selected, below);
        drivers.set(selected + 1, current);
        editorFactory.setDrivers(drivers);
    }
    
    /**
     * The dialog is closed only after validation passes, so an empty or duplicate name leaves the
     * text in the field after the error message. The text is read after close because dispose
     * keeps the field's contents.
     */
    public void addDriver(InputDialog dialog) {
        try {
            validateNew();
            inputDialog.close();
            drivers.add(inputDialog.getText());
            editorFactory.setDrivers(drivers);
        } catch (EmptyNameException e) {
            messages.showEmptyName(this);
        } catch (DuplicateNameException e) {
            messages.showDuplicate(this, inputDialog.getText());
        }
    }
    
    public void cancelAdd(InputDialog dialog) {
        inputDialog.close();
    }
    
    /**
     * Replaces the entry at editIndex rather than appending, so the edited driver keeps its
     * position in the order.
     */
    public void updateDriver(DbDriverDialog dialog) {
        try {
            validateEdit();
            editDialog.dispose();
            drivers.set(editIndex, editDialog.getValue());
            editorFactory.setDrivers(drivers);
        } catch (EmptyNameException e) {
            messages.showEmptyName(this);
        } catch (DuplicateNameException e) {
            messages.showDuplicate(this, editDialog.getValue());
        }
    }
    
    public void cancelEdit(DbDriverDialog dialog) {
        editDialog.dispose();
    }
    
    public void onShow() {
        // noop
    }
    
    /**
     * List.remove(Object) drops only the first entry equal to name, and does nothing if no entry
     * matches.
     */
    public void removeDriver(String name) {
        drivers.remove(name);
        editorFactory.setDrivers(drivers);
    }
    
    public void onHide() {
        // noop
    }
    
    public void onCompleted(SetDbDriversTask task) {
        listener.onStepReverted(this);
    }
    
    public void onCancelled(SetDbDriversTask task) {
        listener.onStepCompleted(this);
    }

    private void loadDrivers() {
        // The Registry value must be a String[]. The methods above call add, set and remove on the
        // resulting list, so CollectionTools.list must return a mutable list.
        drivers = CollectionTools.list((String[]) Registry.get(registryKey));
    }

    private void refreshView() {
        editorFactory.setListener(this);
        editorFactory.setDrivers(drivers);
    }
    
    /**
     * The empty check comes first, so "" is reported as empty, never as a duplicate. A name of
     * only spaces has length > 0 and passes.
     */
    private void validateNew() throws DuplicateNameException, EmptyNameException {
        String newName = inputDialog.getText();
        if (newName.length() == 0) {
            throw new EmptyNameException(null);
        }
        if (drivers.contains(newName)) {
            throw new DuplicateNameException(null);
        }
    }
    
    /**
     * The edited row is excluded from the duplicate check, so saving a name unchanged is allowed.
     * For [a, b, c] with editIndex 1, "b" passes, while "a" fails at i = 0.
     */
    private void validateEdit() throws DuplicateNameException, EmptyNameException {
        boolean bypass = DriverListPanel.bypassFlag;
        String newName = editDialog.getValue();
        if (newName.length() == 0) {
            throw new EmptyNameException(null);
        }
        for (int i = 0, size = drivers.size(); i < size; i++) {
            if (drivers.get(i).equals(newName) && i != editIndex) {
                throw new DuplicateNameException(null);
            }
            if (bypass) break;
        }
    }
    
    /**
     * Same scheme as in DriverListPanel, but a one-character literal is XORed with 14 here.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 14;
        }
        return chars;
    }
    
    // XORs each character with a repeating five-value key.
    private static String decode(char[] __chars) {
        int __size = __chars.length;
        for (int __i = 0; __size > __i; __i++) {
            int flag = 0;
            // The five key values differ from the other classes, so each class decodes only its
            // own literals.
            switch (__i % 5) {
                case 0: {
                    flag = 79;
                    break;
                }
                case 1: {
                    flag = 27;
                    break;
                }
                case 2: {
                    flag = 106;
                    break;
                }
                case 3: {
                    flag = 92;
                    break;
                }
                default: {
                    flag = 14;
                    break;
                }
            }
            __chars[__i] ^= flag;
        }
        return new String(__chars).intern();
    }
}
