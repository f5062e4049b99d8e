/*
 * Builds and drives a modal dialog for editing group membership: a white header with a message, a
 * GroupMembersPanel holding two account lists, and OK and Cancel buttons. The constructor creates
 * the components, and initialize then wires listeners, content, size, position, key strokes and
 * labels in that order. show stores a GroupMembersDialogListener and makes the dialog visible;
 * accept forwards to the callback's onOpen, while cancel and onWindowClosing forward to onClose.
 * The account getters and setters only pass lists to and from the panel, and the callback reads
 * the edited lists through them.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class GroupMembersDialog {

    /**
     * Fixed size applied in initialize; the dialog is sized explicitly rather than packed.
     */
    private static final Dimension size = new Dimension(400, 370);

    /**
     * Instance initializers run after the static strings array is filled, so strings[6] is ready
     * here; the resulting Resources supplies every label, mnemonic and the title format.
     */
    private final Resources resources = new Resources(strings[6]);

    private final JDialog dialog;
    private final JLabel messageLabel = new JLabel();

    private final GroupMembersPanel membersPanel;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by show; accept and cancel dereference it, so they must not run before show.
     */
    private GroupMembersDialogListener callback;

    /**
     * Public mutable flag: when true, the account loops in GroupMembershipController and
     * RemoveGroupAction stop after their first element, and MoveItemAction and the controller's
     * onCompleted take a different path.
     */
    public static boolean breakAfterFirst;
    /**
     * Fifteen strings built at class load and addressed by the numbers in the comments; they serve
     * as layout constraints, resource keys and key-stroke action names.
     */
    private static final String[] strings = {
            /* 0 */ xorToString(toXorChars("")),
            /* 1 */ xorToString(toXorChars("")),
            /* 2 */ xorToString(toXorChars("")),
            /* 3 */ xorToString(toXorChars("")),
            /* 4 */ xorToString(toXorChars("")),
            /* 5 */ xorToString(toXorChars("")),
            /* 6 */ xorToString(toXorChars("")),
            /* 7 */ xorToString(toXorChars("")),
            /* 8 */ xorToString(toXorChars("")),
            /* 9 */ xorToString(toXorChars("")),
            /* 10 */ xorToString(toXorChars("")),
            /* 11 */ xorToString(toXorChars("")),
            /* 12 */ xorToString(toXorChars("")),
            /* 13 */ xorToString(toXorChars("")),
            /* 14 */ xorToString(toXorChars("")),
    };

    /**
     * Panel, dialog and buttons are created before initialize, because initialize registers
     * listeners on these final fields and lays them out.
     */
    public GroupMembersDialog(Component owner, EventContext context) {
        membersPanel = new GroupMembersPanel(context);
        dialog = UITools.createDialog(owner);
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * The callback is stored before setVisible; because the dialog is modal, setVisible(true) does
     * not return until the dialog is hidden or disposed, and accept or cancel may run during that
     * call.
     */
    public void show(GroupMembersDialogListener callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Formats the title from resource key strings[14], with the given text as its argument.
     */
    public void updateTitle(String title) {
        dialog.setTitle(resources.getString(strings[14], title));
    }

    /**
     * Removed accounts are the panel's assigned list, which is the same list that
     * setAvailableAccounts fills.
     */
    public Collection<Account> getRemovedAccounts() {
        return membersPanel.getAssignedAccounts();
    }

    /**
     * Fills the panel's assigned list; the controller passes the non-members here.
     */
    public void setAvailableAccounts(List<Account> accounts) {
        membersPanel.setAssignedAccounts(accounts);
    }

    /**
     * Added accounts are the panel's available list, which is the same list that setMemberAccounts
     * fills.
     */
    public Collection<Account> getAddedAccounts() {
        return membersPanel.getAvailableAccounts();
    }

    /**
     * Fills the panel's available list; the controller passes the current members here.
     */
    public void setMemberAccounts(List<Account> accounts) {
        membersPanel.setAvailableAccounts(accounts);
    }

    /**
     * Forwards OK to the callback's onOpen.
     */
    public void accept() {
        callback.onOpen(this);
    }

    /**
     * Forwards cancellation to the callback's onClose; the dialog is disposed only if the callback
     * calls close.
     */
    public void cancel() {
        callback.onClose(this);
    }

    /**
     * Window closing is routed through cancel because DO_NOTHING_ON_CLOSE stops the window from
     * closing itself.
     */
    public void onWindowClosing() {
        cancel();
    }

    private void initialize() {
        // Listeners are attached before the content pane is built; both need only the components
        // created in the constructor.
        addListeners();
        dialog.setContentPane(createContentPane());
        // Closing is left to the callback, through onWindowClosing and close.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(size);
        // Positioned after setSize, so placement uses the final 400 x 370 size.
        dialog.setLocationRelativeTo(dialog.getParent());
        // Must follow setContentPane, since the strokes are bound on the content pane cast to
        // JComponent.
        setupKeyStrokes();
        applyLabels();
    }

    private JComponent createContentPane() {
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        // Header, lists and buttons go to the BorderLayout regions named by strings[4], strings[3]
        // and strings[5].
        pane.add(createHeaderPanel(), strings[4]);
        pane.add(createListPanel(), strings[3]);
        pane.add(createButtonPanel(), strings[5]);
        return pane;
    }

    private JPanel createHeaderPanel() {
        // 12-pixel gaps around the message label, on a white background.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createListPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(membersPanel, strings[3]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // MigLayout layout and column constraints come from strings[2] and strings[1], with empty
        // row constraints; the OK button gets component constraint strings[0].
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[1], ""));
        panel.add(okButton, strings[0]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
    }

    private void setupKeyStrokes() {
        // Enter and Escape on the content pane are bound to the Action each button currently
        // holds, under action names strings[13] and strings[12].
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                strings[13],
                okButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                strings[12],
                cancelButton.getAction());
    }

    private void applyLabels() {
        messageLabel.setText(resources.getString(strings[8]));
        okButton.setText(resources.getString(strings[9]));
        okButton.setMnemonic(resources.getChar(strings[11]));
        cancelButton.setText(resources.getString(strings[7]));
        cancelButton.setMnemonic(resources.getChar(strings[10]));
        // Runs after the texts are set, so both buttons are sized from their final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Pre-step for xorToString: an input shorter than two chars has its first char XORed with 3;
     * longer inputs come back as their plain char array.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char) (3 ^ chars[0]);
        return chars;
    }

    /**
     * XORs each char in place with keys 126, 108, 71, 107, 3 picked by index modulo 5, so index 6
     * uses 108, then returns the interned result.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char ch = chars[i];
            char mask;
            switch (i % 5) {
                case 0:
                    mask = (char) 126;    //'~'
                    break;
                case 1:
                    mask = (char) 108;    //'l'
                    break;
                case 2:
                    mask = (char) 71;    //'G'
                    break;
                case 3:
                    mask = (char) 107;    //'k'
                    break;
                default:
                    mask = (char) 3;
                    break;
            }
            chars[i] = (char) (ch ^ mask);
        }
        return new String(chars).intern();
    }
}
