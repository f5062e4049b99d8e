/*
 * Gives DisableAccountAction its editor item and presenter in one class. Two grouped radio buttons
 * choose between a named user from a combo box and the current user; reused StringPanel and
 * BooleanPanel instances edit the trigger error message and the log flag. The user list is
 * reloaded from the Registry on every setParameters and reset. getActionContext writes the chosen
 * user, or null for the current user, plus both panel values under fixed property names. Help
 * opens a new dialog per request, either for the whole action or, from the label beside the combo
 * box, for the user property alone. The nested Factory creates items only for DisableAccountAction
 * instances.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionPresenter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.actions.DisableAccountAction;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class DisableAccountItem implements ActionItem, ActionPresenter, HelpDialog.Listener {

    /**
     * These four constants are assigned in the static initializer at the end of the class.
     */
    private static final Icon HELP_ICON;
    private static final String USER_PROPERTY;
    private static final String TRIGGER_ERROR_PROPERTY;
    private static final String LOG_PROPERTY;

    /**
     * Looked up by index. Entries 0 and 1 are button text keys, 2 names the resource bundle, 3 is
     * the Registry key for the user list, 4 to 11 are layout and component constraints, and 12 is
     * the item's display text. Changing the order breaks those uses.
     */
    private static final String[] uiStrings = {
        decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))),
        decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))),
        decodeString((toMaskedChars(""))), decodeString((toMaskedChars(""))) };

    private final Resources resources;
    private final JPanel panel;
    private final JRadioButton usersButton;
    private final JLabel userHelpLabel;
    private final JRadioButton currentUserButton;
    private final JComboBox usersBox;
    private final StringPanel triggerErrorPanel;
    private final BooleanPanel logPanel;
    private final ActionHelpProvider actionHelpProvider;
    private final ActionPropertyHelpProvider propertyHelpProvider;

    public DisableAccountItem(Action action) {
        this.resources = new Resources(uiStrings[2]);
        this.panel = new JPanel();
        this.usersButton = new JRadioButton();
        this.currentUserButton = new JRadioButton();
        this.usersBox = new JComboBox();
        this.userHelpLabel = new JLabel(HELP_ICON);
        this.triggerErrorPanel = new StringPanel(AbstractAction.TRIGGER_ERROR_MESSAGE_DESCRIPTOR, action);
        this.logPanel = new BooleanPanel(AbstractAction.LOG_ACTION_DESCRIPTOR, action);
        this.actionHelpProvider = new ActionHelpProvider(action);
        // The user property's description and example are read from the action once, here, and are
        // not refreshed later.
        this.propertyHelpProvider = new ActionPropertyHelpProvider(action, USER_PROPERTY);

        init();
    }

    public JComponent getComponent() {
        return panel;
    }

    public ActionPresenter getPresenter() {
        return this;
    }

    public boolean supports(Class action) {
        // Exact class match, so subclasses of DisableAccountAction are not supported.
        return DisableAccountAction.class == action;
    }

    public void setParameters(Map<String, String> parameters) {
        // The list must be reloaded before setSelectedUser, because that method checks
        // usersButton.isEnabled(), which setUsers decides. A missing user entry yields null, which
        // selects the current user.
        setUsers((String[])Registry.get(uiStrings[3]));
        setSelectedUser(parameters.get(USER_PROPERTY));
        triggerErrorPanel.setValue(parameters.get(TRIGGER_ERROR_PROPERTY));
        logPanel.setValue(parameters.get(LOG_PROPERTY));
    }

    public void reset(String resetValue) {
        setUsers((String[])Registry.get(uiStrings[3]));
        // After a reset, the current user is always the chosen option, whatever was selected
        // before.
        currentUserButton.setSelected(true);
        triggerErrorPanel.reset(resetValue);
        logPanel.reset(resetValue);
    }

    public ActionContext getActionContext() throws ContextNotAvailableException {
        ActionContext context = new ActionContext();
        context.setActionClass(DisableAccountAction.class);
        // The named-user choice is stored as the combo item's text. Otherwise null stands for the
        // current user, and setSelectedUser maps null back to currentUserButton when parameters
        // are reloaded.
        context.setParameter(USER_PROPERTY, usersButton.isSelected() ? usersBox.getSelectedItem().toString() : null);
        context.setParameter(TRIGGER_ERROR_PROPERTY, triggerErrorPanel.getValue());
        context.setParameter(LOG_PROPERTY, logPanel.getValue());
        return context;
    }

    public void showHelp() {
        // A new ActionHelpDialog is created on each call, with this item's panel as its parent;
        // onClose hides it.
        new ActionHelpDialog(panel).showHelp(actionHelpProvider, this);
    }

    public void onClose(HelpDialog dialog) {
        dialog.hide();
    }

    public String toString() {
        return uiStrings[12];
    }

    private void init() {
        // Non-editable, so only names loaded from the Registry can be chosen, and setSelectedItem
        // ignores a name that is not in the list.
        usersBox.setEditable(false);
        initButtons();
        this.panel.setLayout(new BorderLayout(0, 0));
        JPanel mainPanel = new JPanel(new MigLayout(uiStrings[10], uiStrings[5], uiStrings[4]));
        mainPanel.add(usersButton, uiStrings[9]);
        mainPanel.add(usersBox);
        mainPanel.add(userHelpLabel, uiStrings[7]);
        mainPanel.add(currentUserButton, uiStrings[6]);
        // Both sub-panels are embedded through asComponent with the same constraint,
        // uiStrings[11].
        mainPanel.add(triggerErrorPanel.asComponent(), uiStrings[11]);
        mainPanel.add(logPanel.asComponent(), uiStrings[11]);
        mainPanel.setBorder(UITools.createRecommendedBorder());
        // The main panel is wrapped in a scroll pane, so a tall form scrolls instead of being
        // clipped.
        this.panel.add(new JScrollPane(mainPanel), uiStrings[8]);
        initI18n();
        initListeners();
    }

    private void initButtons() {
        // Grouping makes the two radio buttons mutually exclusive; the combo box is bound to
        // usersButton through Enabler.
        ButtonGroup group = new ButtonGroup();
        group.add(usersButton);
        group.add(currentUserButton);
        Enabler.bind(usersButton, usersBox);
    }

    private void initI18n() {
        usersButton.setText(resources.getString(uiStrings[0]));
        currentUserButton.setText(resources.getString(uiStrings[1]));
    }

    private void initListeners() {
        userHelpLabel.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent mouseEvent) {
                    showPropertyHelp();
                }
            }
        );
    }

    private void setUsers(String[] users) {
        usersBox.removeAllItems();
        // A null or empty list leaves the combo box empty and disables the named-user option, so
        // setSelectedUser will then ignore a stored user name.
        if (users == null || users.length == 0) {
            usersButton.setSelected(false);
            usersButton.setEnabled(false);
            return;
        }

        // Items are added in array order; with the box emptied first, the first item added becomes
        // the selected one.
        for (String user : users) {
            usersBox.addItem(user);
        }

        usersButton.setEnabled(true);
    }

    private void setSelectedUser(String user) {
        // For example, given a stored name and a non-empty list, usersButton is selected and the
        // name is chosen in the combo if present; with an empty list, the button is disabled and
        // nothing here changes.
        if (user == null) {
            currentUserButton.setSelected(true);
            return;
        }

        // If the option is disabled, neither radio button is changed, so the previous selection
        // remains.
        if (usersButton.isEnabled()) {
            usersButton.setSelected(true);
            usersBox.setSelectedItem(user);
        }
    }

    private void showPropertyHelp() {
        new ActionPropertyHelpDialog(panel).showHelp(propertyHelpProvider, this);
    }

    private class ActionHelpProvider implements ActionHelpDialog.HelpProvider {

        private static final String[] nameReplacements = {
            decodeHelpString((toHelpMaskedChars(""))), decodeHelpString((toHelpMaskedChars(""))), decodeHelpString((toHelpMaskedChars(""))), decodeHelpString((toHelpMaskedChars(""))) };

        private final String actionName;
        private final String description;

        private ActionHelpProvider(Action action) {
            // Same two-step regex rewrite of the simple class name as elsewhere, but here pattern
            // [2] is replaced by [3] first, then pattern [1] by [0] on that result.
            actionName = action.getClass().getSimpleName().replaceAll(nameReplacements[2], nameReplacements[3]).replaceAll(nameReplacements[1], nameReplacements[0]);
            description = action.getDescription();
        }

        public String getActionName() {
            return actionName;
        }

        public String getDescription() {
            return description;
        }

        /**
         * A one-character input gets an extra XOR before decodeHelpString; longer input passes
         * through unchanged.
         */
        private static char[] toHelpMaskedChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x77;
            }
            return chars;
        }

        // Decodes an XOR-masked string literal.
        private static String decodeHelpString(char[] str) {
            // The key cycles with period five; index 6, for instance, uses the mask for 6 % 5 = 1.
            // The array is changed in place, and the result is interned.
            for (int i = 0, strLength = str.length; i < strLength; i++) {
                int maskIdx = i % 5;
                int mask;
                switch (maskIdx) {
                case 0: mask = 0x44; break;
                case 1: mask = 0x15; break;
                case 2: mask = 0x74; break;
                case 3: mask = 0x23; break;
                case 4: mask = 0x77; break;
                default: continue;
                }
                str[i] = (char) (str[i] ^ mask);
            }
            return new String(str).intern();
        }
    }

    private class ActionPropertyHelpProvider implements ActionPropertyHelpDialog.HelpProvider {

        private final String signature;
        private final String description;
        private final String example;

        /**
         * The signature doubles as the property name passed to the action; this class constructs
         * the provider only with USER_PROPERTY.
         */
        private ActionPropertyHelpProvider(Action action, String signature) {
            this.signature = signature;
            this.description = action.getPropertyDescription(signature);
            this.example = action.getPropertyExample(signature);
        }

        public String getSignature() {
            return signature;
        }

        public String getDescription() {
            return description;
        }

        public String getExample() {
            return example;
        }
    }

    public static class Factory implements ActionItemFactory {

        /**
         * Message for the assertion in create, computed once when Factory loads.
         */
        private static final String assertMessage = decodeFactoryString((toFactoryMaskedChars("")));

        public boolean supports(Action action) {
            // Exact class match, like the item's own supports method.
            return DisableAccountAction.class == action.getClass();
        }

        public ActionItem create(Action action) {
            // create checks supports again before building, so passing an unsupported action fails
            // the assertion.
            Assert.isTrue(supports(action), assertMessage);
            return new DisableAccountItem(action);
        }

        private static char[] toFactoryMaskedChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x71;
            }
            return chars;
        }

        // Decodes an XOR-masked string literal.
        private static String decodeFactoryString(char[] str) {
            for (int i = 0, strLength = str.length; i < strLength; i++) {
                int maskIdx = i % 5;
                int mask;
                switch (maskIdx) {
                case 0: mask = 0x22; break;
                case 1: mask = 0x1a; break;
                case 2: mask = 0x43; break;
                case 3: mask = 0x0f; break;
                case 4: mask = 0x71; break;
                default: continue;
                }
                str[i] = (char) (str[i] ^ mask);
            }
            return new String(str).intern();
        }
    }
    
    /**
     * A one-character input gets an extra XOR with ',' before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] toMaskedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= ',';
        }
        return chars;
    }

    // Decodes an XOR-masked string literal.
    private static String decodeString(char[] str) {
        // Same five-step cycling XOR in place as the nested helpers, but with this class's own
        // masks.
        for (int i = 0, strLength = str.length; i < strLength; i++) {
            int maskIdx = i % 5;
            int mask;
            switch (maskIdx) {
            case 0: mask = 0x6e; break;
            case 1: mask = 0x62; break;
            case 2: mask = 0x79; break;
            case 3: mask = 0x04; break;
            case 4: mask = 0x2c; break;
            default: continue;
            }
            str[i] = (char) (str[i] ^ mask);
        }
        return new String(str).intern();
    }    
    
    static {
        // Runs after uiStrings and the other static field initializers above it, because static
        // initialization follows textual order.
        LOG_PROPERTY = decodeString((toMaskedChars("")));
        TRIGGER_ERROR_PROPERTY = decodeString((toMaskedChars("")));
        USER_PROPERTY = decodeString((toMaskedChars("")));
        // The icon is loaded from a resource resolved relative to this class, with an empty
        // description, and is shared by every item's userHelpLabel.
        HELP_ICON = new ImageIcon(DisableAccountItem.class.getResource(decodeString((toMaskedChars(""))) ), "");
    }
    
}
