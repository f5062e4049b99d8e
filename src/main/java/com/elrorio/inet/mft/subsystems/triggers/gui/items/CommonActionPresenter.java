/*
 * Presents a generic action in the trigger editor by wrapping a CommonActionPanel. Parameter maps
 * are pushed into the panel entry by entry, and getActionContext reads back each name in the
 * collection given at construction into a new ActionContext tagged with the stored action class,
 * validating each name before its value is read. Help looks up a registered Action whose runtime
 * class equals the stored class and hands its name and description to one ActionHelpDialog built
 * at construction. The presenter is also that dialog's listener and hides it when it closes.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionPresenter;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CommonActionPresenter implements ActionPresenter, HelpDialog.Listener {

    /**
     * Registry key under which findAction looks up the list of Action instances; it is computed
     * once, when the class loads.
     */
    private static final String actionRegistryKey = decodeString((toMaskedChars("")));

    private final Class actionClass;
    private final CommonActionPanel panel;
    /**
     * Names read back and validated by getActionContext, in the collection's iteration order;
     * setParameters does not check its map's keys against this collection.
     */
    private final Collection<String> parameters;
    /**
     * Built once per presenter and reused by every showHelp call, so its parent is fixed to the
     * panel's component as it was at construction.
     */
    private final ActionHelpDialog helpDialog;

    public CommonActionPresenter(Class actionClass, CommonActionPanel panel, Collection<String> parameters) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(parameters);
        this.parameters = parameters;

        helpDialog = new ActionHelpDialog(panel.asComponent());
    }

    public void setParameters(Map<String, String> parameters) {
        // Each entry is forwarded as given, including keys not in the parameters collection; an
        // empty map leaves the panel unchanged.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            panel.setParameter(entry.getKey(), entry.getValue());
        }
    }

    public void reset(String resetValue) {
        panel.reset(resetValue);
    }
    
    public void showHelp() {
        Action action = findAction(actionClass);
        // When no registered instance has exactly this class, nothing is shown.
        if (action != null) {
            helpDialog.showHelp(new HelpProvider(action), this);
        }
    }

    public ActionContext getActionContext() throws ContextNotAvailableException {
        ActionContext context = new ActionContext();
        context.setActionClass(actionClass);
        // Each name is validated before its value is read, so the first invalid name aborts the
        // loop with a ContextNotAvailableException naming it. For example, with names [a, b] where
        // b is invalid, a is set on a context that is then discarded, and no context is returned.
        for (String parameter : parameters) {
            validate(parameter);
            context.setParameter(parameter, panel.getParameter(parameter));
        }
        return context;
    }
    
    /**
     * Hides whichever dialog reports closing; the shared helpDialog stays in its field for later
     * showHelp calls.
     */
    public void onClose(HelpDialog dialog) {
        dialog.hide();
    }
    
    private void validate(String name) throws ContextNotAvailableException {
        if (!panel.validateParameter(name)) {
            throw new ContextNotAvailableException(name);
        }
    }

    /**
     * Matching is by exact runtime class, so an instance of a subclass is not returned. The first
     * match in list order wins, and null means no match. The list is fetched from the Registry
     * again on every call.
     */
    private Action findAction(Class<? super Action> type) {
        @SuppressWarnings("unchecked")
        final List<Action> actions = (List<Action>) (List) Registry.get(actionRegistryKey);
        for (Action action : actions) {
            if (action.getClass() == type) {
                return action;
            }
        }
        return null;
    }
    
    /**
     * Takes the action's display name and description once, at construction, and returns them
     * unchanged to the help dialog.
     */
    private class HelpProvider implements ActionHelpDialog.HelpProvider {

        private static final String[] nameReplacements = {
            decodeHelpString((toHelpMaskedChars(""))), decodeHelpString((toHelpMaskedChars(""))), decodeHelpString((toHelpMaskedChars(""))), decodeHelpString((toHelpMaskedChars(""))) };

        private final String actionName;
        private final String description;

        private HelpProvider(Action action) {
            // Two regex replacements run in sequence on the simple class name: pattern [3] is
            // replaced by [2], then pattern [1] by [0], so the second replacement sees the output
            // of the first.
            actionName = action.getClass().getSimpleName().replaceAll(nameReplacements[3], nameReplacements[2]).replaceAll(nameReplacements[1], nameReplacements[0]);
            description = action.getDescription();
        }

        public String getActionName() {
            return actionName;
        }

        public String getDescription() {
            return description;
        }

        private static char[] toHelpMaskedChars(String str) {
            char[] chars = str.toCharArray();
            // A one-character input has that character XORed with an extra key before
            // decodeHelpString applies its own mask; longer input passes through unchanged.
            if (chars.length < 2) {
                chars[0] ^= 0x2d;
            }
            return chars;
        }

        // Decodes an XOR-masked string literal.
        private static String decodeHelpString(char[] str) {
            // The key cycles every five characters, so index 7 uses the mask for 7 % 5 = 2. Since
            // i % 5 is always 0 to 4 here, the default branch is never taken. The array is changed
            // in place, and the result is interned.
            for (int i = 0, strLength = str.length; i < strLength; i++) {
                int maskIdx = i % 5;
                int mask;
                switch (maskIdx) {
                case 0: mask = 0x29; break;
                case 1: mask = 0x5a; break;
                case 2: mask = 0x2a; break;
                case 3: mask = 0x30; break;
                case 4: mask = 0x2d; break;
                default: continue;
                }
                str[i] = (char) (str[i] ^ mask);
            }
            return new String(str).intern();
        }
    }
    
    private static char[] toMaskedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'F';
        }
        return chars;
    }

    // Decodes an XOR-masked string literal.
    private static String decodeString(char[] str) {
        for (int i = 0, strLength = str.length; i < strLength; i++) {
            int maskIdx = i % 5;
            int mask;
            switch (maskIdx) {
            case 0: mask = 0x40; break;
            case 1: mask = 0x70; break;
            case 2: mask = 0x7e; break;
            case 3: mask = 0x0a; break;
            case 4: mask = 0x46; break;
            default: continue;
            }
            str[i] = (char) (str[i] ^ mask);
        }
        return new String(str).intern();
    }
}
