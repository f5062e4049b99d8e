/*
 * A navigation item for one domain that shows its triggers in five tabs: the trigger table with
 * its buttons, recent runs, trigger states, actions and functions. The constructor reads the
 * triggers from the domain's EventServiceDescriptor, or uses an empty array when there is none,
 * and keeps that array as a baseline. It then builds the table model, actions, sub-panels and
 * controllers before initTabs assembles the UI. syncTriggers copies the model's triggers into the
 * baseline, and resetTriggers pushes the baseline back into the model. Row-dependent controls
 * start disabled until TriggerTableSelectionListener reacts to a selection.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.client.gui.common.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.common.RowMoveUpAction;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.SaveServiceConfigurationTask;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionsPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.FunctionsPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.KillTriggerOperation;
import com.elrorio.inet.mft.subsystems.triggers.gui.RecentTriggersController;
import com.elrorio.inet.mft.subsystems.triggers.gui.RecentTriggersPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.ReloadTriggerStatesOperation;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class TriggerPanel extends NamedItem
        implements TriggerRunCallback {

    private static final String ICON_PATH;
    private static final Icon ICON;

    /**
     * Instance initializers run after the static block, so STRINGS[8] is set when this bundle name
     * is read; the bundle supplies the test button text and mnemonic.
     */
    private final Resources resources = new Resources(STRINGS[8]);

    /**
     * Baseline array, replaced only by syncTriggers and restored into the model by resetTriggers.
     */
    private Trigger[] triggers;

    /**
     * These fields are package-private because TriggerTableSelectionListener reads table,
     * killAction, reloadAction, resetStateAction and testButton directly.
     */
    final TriggerTableModel triggerTableModel;
    final JTable table;
    // actions
    private final Action addAction;
    private final Action removeAction;
    private final Action cutAction;
    private final Action copyAction;
    /**
     * Holds an AddTriggerAction and is never disabled here, unlike the three row actions below it.
     */
    private final AddTriggerAction editActionPlaceholder;
    final Action killAction;
    final EditTriggerAction2 reloadAction;
    final Action resetStateAction;
    final JButton testButton;

    private final RecentTriggersPanel recentTriggersPanel;
    /**
     * Trigger states panel.
     */
    private final TriggersPanel triggerStates;
    private final TriggerServicePresenter triggerController;

    private final ActionsPanel actionsPanel;
    private final FunctionsPanel functionsPanel;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[14];
        ICON_PATH = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        STRINGS = strings;
        ICON = new ImageIcon(TriggerPanel.class.getClassLoader().getResource(ICON_PATH), "");
    }

    public TriggerPanel(EventContext context, DomainDescriptor desc) {
        super(context, desc.getName());
        // singleEntry is read once, so the toggle at the end of the constructor reflects its value
        // at construction time.
        final boolean singleEntry = TriggersPanel.singleEntry;
        // Must run before the table model is created, which is built from this array.
        triggers = loadTriggers(desc);
        triggerTableModel = new TriggerTableModel(this.context, triggers);
        table = new JTable(triggerTableModel);
        // These two actions receive this panel and appear both in the popup menu and in the action
        // button row.
        addAction = new PublishTriggersAction(this.context, this);
        removeAction = new ReloadTriggersAction(this.context, this);
        // Row move-up and move-down actions bound to the table.
        cutAction = new RowMoveUpAction(this.context, table, true);
        copyAction = new MoveDownAction(this.context, table, true);
        editActionPlaceholder = new AddTriggerAction(this.context, table, name);
        killAction = new CopyTriggerAction(this.context, table);
        // Disabled until a row is selected; TriggerTableSelectionListener enables it along with
        // reloadAction and resetStateAction.
        killAction.setEnabled(false);
        reloadAction = new EditTriggerAction2(this.context, table, name);
        reloadAction.setEnabled(false);
        resetStateAction = new DeleteTriggerAction(this.context, table);
        resetStateAction.setEnabled(false);
        testButton = new JButton();
        // Enabled only when the selected row's trigger uses CurrentTimeEvent.
        testButton.setEnabled(false);
        recentTriggersPanel = createRecentTriggersPanel(desc);
        // states
        final JFrame frame = Registry.getFrame();
        triggerStates = new TriggersPanel();
        // The presenter drives the states panel, with its dialogs parented to the main frame, and
        // is fed this domain's descriptor right away.
        triggerController = new TriggerServicePresenter(triggerStates,
                new TriggerDialog(frame), new InputDialog(frame), new TriggerDialogs(frame),
                SaveServiceConfigurationTask.create(frame));
        triggerController.onDescriptorLoaded(desc);
        // Both lists come from Registry under keys STRINGS[7] and STRINGS[9].
        actionsPanel = new ActionsPanel((List) Registry.get(STRINGS[7]));
        functionsPanel = new FunctionsPanel((List) Registry.get(STRINGS[9]));
        // informer
        final Informer informer = new Informer(this);
        informer.registerComponent(table);
        informer.registerComponent(recentTriggersPanel.asComponent());
        informer.registerComponent(actionsPanel.asComponent());
        informer.registerComponent(functionsPanel.asComponent());
        // Called last because it reads every field assigned above.
        initTabs();
        if (singleEntry) {
            // Each construction with singleEntry set flips the static AbstractEvent.flipped, so
            // two such panels leave it unchanged.
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * The reload and kill operations share one BusyDialog and ErrorReporter on the main frame, and
     * the controller is keyed by the domain name.
     */
    private RecentTriggersPanel createRecentTriggersPanel(DomainDescriptor dd) {
        final JFrame frame = Registry.getFrame();
        var dialog = new BusyDialog((Component) frame);
        var reporter = new ErrorReporter(frame);
        var reloadOp = new ReloadTriggerStatesOperation(dialog, reporter);
        var killOp = new KillTriggerOperation(dialog, reporter);
        var controller = new RecentTriggersController(dd.getName(), reloadOp, killOp);
        return new RecentTriggersPanel(controller);
    }

    @Override
    public String getInfo() {
        // Returns null for an empty table, otherwise a localized message given the row count.
        // Example: 3 rows passes Integer 3.
        final int count = triggerTableModel.getRowCount();
        return count == 0 ? null : new StringResource(context, STRINGS[12], new Integer(count)).toString();
    }

    /**
     * Reads the live model, which may differ from the baseline until syncTriggers is called.
     */
    public Trigger[] getTriggers() {
        return triggerTableModel.getTriggers();
    }

    public void syncTriggers() {
        triggers = triggerTableModel.getTriggers();
    }

    public void resetTriggers() {
        triggerTableModel.setTriggers(triggers);
    }

    /**
     * The popup lists the same two actions as the action button row, in plain rather than bold
     * font.
     */
    public void showMenu(Component component, int x, int y) {
        final JPopupMenu pm = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(addAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        pm.add(menuItem);
        menuItem = new JMenuItem(removeAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        pm.add(menuItem);
        pm.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return ICON;
    }

    public void onFinished(TriggerRunTask event) {
    }

    public void onError(TriggerRunTask event, Exception e) {
    }

    /**
     * Needs a selected row, since getSelectedRow returns -1 when none is selected. The task
     * reports back through this panel's TriggerRunCallback methods.
     */
    public void openSelectedTrigger() {
        final Trigger trigger = triggerTableModel.getTrigger(table.getSelectedRow());
        new TriggerRunTask(new BusyDialog(Registry.getFrame()), context).launch(this, name, trigger.getName());
    }

    @Override
    public String toString() {
        // Returns the decoded string as it is, without a StringResource lookup; it also titles the
        // first tab.
        return STRINGS[0];
    }

    private Trigger[] loadTriggers(DomainDescriptor desc) {
        EventServiceDescriptor d =
                (EventServiceDescriptor)
                        desc.findServiceDescriptor(EventServiceDescriptor.class);
        return d != null ? d.getTriggers() : new Trigger[0];
    }

    /**
     * The button text is set before the table pane is built, the table is configured before it is
     * wrapped, and the listener is bound once the tabs exist.
     */
    private void initTabs() {
        localizeTestButton();
        configureTable();
        tabs.addTab(toString(), createTablePane());
        tabs.addTab(recentTriggersPanel.getTitle(), recentTriggersPanel.asComponent());
        tabs.addTab(triggerStates.getTitle(), triggerStates.getComponent());
        tabs.addTab(actionsPanel.getName(), actionsPanel.asComponent());
        tabs.addTab(functionsPanel.getName(), functionsPanel.asComponent());
        bindTestButton();
    }

    private void configureTable() {
        // Single selection means getSelectedRow describes the whole selection, which the selection
        // listener relies on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // The model must have at least five columns for columns 1 and 4 to get these renderers.
        table.getColumnModel().getColumn(1).setCellRenderer(new NamedTriggerPanel());
        table.getColumnModel().getColumn(4).setCellRenderer(new DefaultClassCellRenderer());
        table.getSelectionModel().addListSelectionListener(new TriggerTableSelectionListener(this));
        table.addMouseListener(new TriggerToggleMouseListener(this));
        table.addKeyListener(new TriggerToggleKeyListener(this));
    }

    private void bindTestButton() {
        testButton.addActionListener(new TestButtonListener(this));
    }

    private void localizeTestButton() {
        testButton.setText(resources.getString(STRINGS[10]));
        testButton.setMnemonic(resources.getChar(STRINGS[11]));
    }

    private JComponent createTablePane() {
        // The table sits in a scroll pane with the row buttons below it; the outer panel adds the
        // action buttons with a 12-pixel vertical gap.
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), STRINGS[6]);
        tablePanel.add(createTableButtons(), STRINGS[5]);
        tablePanel.setBorder(UITools.createDataBorder());

        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(tablePanel, STRINGS[6]);
        panel.add(createActionButtons(), STRINGS[5]);
        return panel;
    }

    private JPanel createTableButtons() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[1], STRINGS[4], ""));
        JButton button = new JButton(cutAction);
        JButton button1 = new JButton(copyAction);
        // makeSameWidth gives the move buttons, and then the four row-action buttons, equal widths
        // within their groups.
        UITools.makeSameWidth(button, button1);
        panel.add(button, STRINGS[2]);
        panel.add(button1);
        JButton button2 = new JButton(editActionPlaceholder);
        JButton button3 = new JButton(killAction);
        JButton button4 = new JButton(reloadAction);
        JButton button5 = new JButton(resetStateAction);
        UITools.makeSameWidth(button2, button3, button4, button5);
        panel.add(button2, STRINGS[3]);
        panel.add(button3);
        panel.add(button4);
        panel.add(button5);
        // Adds 12 pixels of space above the table buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private JPanel createActionButtons() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[1], STRINGS[4], ""));
        panel.add(testButton);
        JButton button = new JButton(addAction);
        JButton button1 = new JButton(removeAction);
        UITools.makeSameWidth(button, button1);
        panel.add(button, STRINGS[13]);
        panel.add(button1);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    boolean isCurrentTimeTrigger(int row) {
        // Compares the Class objects by identity, so only CurrentTimeEvent itself matches, not a
        // subclass.
        return triggerTableModel.getTrigger(row).getEventClass() == CurrentTimeEvent.class;
    }

    // Strings are stored XOR-encoded.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0xb;
        }
        return cs;
    }

    /**
     * Same XOR scheme with this class's own keys, cycled by index modulo 5.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 11;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
