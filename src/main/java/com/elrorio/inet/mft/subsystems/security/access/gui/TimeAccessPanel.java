/*
 * Builds the Swing view for time-based access: a checkbox that enables a grid of weekly rules,
 * plus apply and discard buttons, all inside one tab. The constructor lays out the components and
 * then passes the panel to the presenter's load, which fills it through setEnabled and setRules.
 * Apply checks the rules grid and then asks the presenter to save. Discard asks the presenter to
 * refresh. The panel also serves as a tree item (id, text, icon) and as a popup menu owner whose
 * menu reuses the apply and discard actions from the panel's action map.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.gui.ChangeHandler;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class TimeAccessPanel extends JPanel implements TimeAccessView, Identifiable, TreeItem, PopupMenuOwner {
    private final TimeAccessPresenter presenter;
    private final String id;
    private final Resources resources;
    private final String title;
    private final Icon icon;
    private final JCheckBox enabledBox;
    private final WeeklyAccessRulesPanel rulesPanel;
    // Shared flag; when set, the loops in this package stop after their first pass.
    public static boolean skipLoops;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * The checkbox and the rules grid are built before init and load, because load writes into
     * both through setEnabled and setRules. The presenter field is assigned only after load
     * returns, so it is still null while load runs.
     */
    public TimeAccessPanel(TimeAccessPresenter presenter, String serviceName) {
        boolean skip = TimeAccessPanel.skipLoops;
        // The id combines the service name with the current time in milliseconds, so two panels
        // for the same service that are created in different milliseconds get different ids.
        this.id = String.format(strings[9], new Object[]{serviceName, System.currentTimeMillis()});
        this.resources = new Resources(TimeAccessPanel.class.getName() + strings[8]);
        this.title = this.resources.getString(strings[6]);
        this.icon = this.resources.getIcon(strings[7]);
        this.enabledBox = new JCheckBox();
        this.rulesPanel = new WeeklyAccessRulesPanel();
        this.init();
        presenter.load(this);
        this.presenter = presenter;
        if (AbstractEvent.flipped) {
            TimeAccessPanel.skipLoops = !skip;
        }
    }

    public void show(ChangeHandler changeHandler) {
    }

    /**
     * This overrides JComponent's enabled state with the checkbox state. As a result, Swing or
     * callers asking whether the panel is enabled get the rule toggle's value, and setEnabled
     * ticks the box instead of disabling the panel.
     */
    public boolean isEnabled() {
        return this.enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        this.enabledBox.setSelected(enabled);
    }

    public List<TimeAccessRule> getRules() {
        return this.rulesPanel.getRules();
    }

    public void setRules(List<TimeAccessRule> rules) {
        this.rulesPanel.setRules(rules);
    }

    /**
     * Shows the throwable through ExceptionPresenter with this panel as parent and a localized
     * title.
     */
    public void displayError(Throwable throwable) {
        ExceptionPresenter.show(this, this.resources.getString(strings[5]), throwable);
    }

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.title;
    }

    public Icon getIcon() {
        return this.icon;
    }

    /**
     * Builds a new popup on each call. The items wrap the same Action objects that createButtonBar
     * put in the action map, so they share text, mnemonic and enabled state with the buttons.
     * deriveFont(0) gives the plain style, because Font.PLAIN is 0.
     */
    public void showMenu(Component owner, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        ActionMap am = this.getActionMap();
        JMenuItem mi = new JMenuItem(am.get(strings[3]));
        mi.setFont(mi.getFont().deriveFont(0));
        popup.add(mi);
        mi = new JMenuItem(am.get(strings[2]));
        mi.setFont(mi.getFont().deriveFont(0));
        popup.add(mi);
        popup.show(owner, x, y);
    }

    /**
     * The inner panel stacks the checkbox above the rules grid with a 12 pixel vertical gap. It is
     * wrapped together with the button bar and placed in a single tab titled by getText.
     * createButtonBar must run before initI18n, because initI18n looks the actions up in the
     * action map.
     */
    private void init() {
        this.setLayout(new BorderLayout());
        JPanel rulesPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(this.enabledBox, strings[19]);
        panel.add(this.rulesPanel, strings[18]);
        panel.setBorder(UITools.createDataBorder());
        new EnablingController(this.enabledBox, new JComponent[]{this.rulesPanel});
        rulesPanel.add(panel, strings[18]);
        rulesPanel.add(this.createButtonBar(), strings[17]);
        JTabbedPane tp = new JTabbedPane();
        tp.addTab(this.getText(), null, rulesPanel);
        this.add(tp, strings[18]);
        this.initI18n();
    }

    /**
     * If an action were missing from the action map, initActionI18n would receive null and skip it
     * silently, leaving that button without localized text.
     */
    private void initI18n() {
        this.enabledBox.setText(this.resources.getString(strings[4]));
        ActionMap am = this.getActionMap();
        this.initActionI18n(am.get(strings[3]), strings[1]);
        this.initActionI18n(am.get(strings[2]), strings[0]);
    }

    /**
     * Each action gets two values read from the resources under the given key with fixed suffixes:
     * a localized string, and a character stored as its int code.
     */
    private void initActionI18n(Action action, String key) {
        if (action != null) {
            action.putValue(strings[15], this.resources.getString(key + strings[13]));
            action.putValue(strings[16], (int) this.resources.getChar(key + strings[14]));
        }

    }

    /**
     * The anonymous actions only forward to the private handlers. They are registered in the
     * action map under the same keys that showMenu and initI18n use, so one action instance drives
     * the button, the menu item and the localization.
     */
    private JPanel createButtonBar() {
        AbstractAction applyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TimeAccessPanel.this.applyActionPerformed();
            }
        };
        AbstractAction discardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TimeAccessPanel.this.discardActionPerformed();
            }
        };
        ActionMap am = this.getActionMap();
        am.put(strings[3], applyAction);
        am.put(strings[2], discardAction);
        JPanel buttonBar = new JPanel(new MigLayout(strings[12]));
        buttonBar.add(new JButton(applyAction), strings[10]);
        buttonBar.add(new JButton(discardAction), strings[11]);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    /**
     * When any selected day fails validation, nothing is saved and no message is shown here.
     */
    private void applyActionPerformed() {
        if (this.rulesPanel.isCorrect()) {
            this.presenter.save(this);
        }

    }

    /**
     * Reloads the view from the presenter, which overwrites unsaved edits in the checkbox and the
     * grid.
     */
    private void discardActionPerformed() {
        this.presenter.refresh(this);
    }

    // Masks the first character of a single-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Removes the repeating XOR mask from an entry of the string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
