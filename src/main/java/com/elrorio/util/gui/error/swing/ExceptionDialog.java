/*
 * Implements ExceptionView as a modal, non-resizable Swing dialog, with an icon and message at the
 * top and, below it, a button bar over a collapsible read-only stack-trace area. The constructor
 * builds all components and calls init, which assembles the panels, wires the window and button
 * listeners, applies decoration and key bindings, and calls the subclass's initI18n last. The
 * buttons only report to the Listener given to show: close goes to onClose and details to
 * onDetails. The listener then decides when to call showDetails, hideDetails or hide.
 */
package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * GUI exception handler.
 */
public abstract class ExceptionDialog implements ExceptionView {

    /**
     * Constraint and resource strings used by the builders below; each entry is computed once,
     * during class initialisation, by passing its literal through scrambleChars and then
     * unscramble.
     */
    private final static String[] strings = {
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
    };

    /**
     * Created through UITools with the constructor's parent; every other component ends up inside
     * its content pane.
     */
    protected final JDialog dialog;

    protected final JLabel messageLabel;
    protected final JTextArea detailsArea;
    protected final JScrollPane detailsPane;
    protected final JButton closeButton;
    protected final JButton detailsButton;
    protected final JPanel southPanel;
    protected final JPanel detailsPanel;

    /**
     * Written only by showDetails and hideDetails, and exposed to the listener through
     * detailsVisible.
     */
    protected boolean detailsVisible;

    /**
     * Set by show; the window close and both button handlers call it, so show must run before the
     * user can act.
     */
    protected Listener listener;

    /**
     * Create exception dialog.
     *
     * @param parent parent component.
     */
    public ExceptionDialog(Component parent, Icon icon) {
        this.dialog = UITools.createDialog(parent);

        this.messageLabel = new JLabel(icon);
        this.detailsArea = new JTextArea();
        this.detailsPane = new JScrollPane(detailsArea);
        this.closeButton = new JButton();
        this.detailsButton = new JButton();
        this.detailsPanel = new JPanel();
        this.southPanel = new JPanel();

        // init runs only after every final field is assigned; it ends with the abstract initI18n,
        // which therefore runs before any subclass constructor body.
        init();
    }

    /**
     * Create exception dialog.
     */
    public ExceptionDialog(Component parent) {
        // Loads the default icon as a resource relative to this class, named by strings[6], with
        // an empty description.
        this(parent, new ImageIcon(ExceptionDialog.class.getResource(strings[6]), ""));
    }

    /*
    * Show dialog.
    *
    * @param listener listener.
    */
    public void show(Listener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // Details are collapsed on every show, so the dialog opens compact.
        hideDetails();

        // Modal, so this call blocks until the dialog is hidden or disposed.
        dialog.setVisible(true);
    }

    public void hide() {
        // dispose releases the window's native resources; a later show can display it again.
        dialog.dispose();
    }

    /**
     * Set exception to display to the user.
     *
     * @param t exception.
     */
    public void setException(Throwable t) {
        detailsArea.setCaretPosition(0);
        // Replaces the detail text with the rendering from getStackTrace; t must not be null.
        detailsArea.setText(getStackTrace(t));
    }

    /**
     * Check details visibility.
     *
     * @return if details are visible this method returns <code>true</code>.
     */
    public boolean detailsVisible() {
        return detailsVisible;
    }

    /**
     * Show details.
     */
    public void showDetails() {
        // Width is the dialog's current width minus 30, but at least 400, with a height of 200: a
        // 600-wide dialog gives 570 by 200, a 350-wide one gives 400 by 200.
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));

        detailsPanel.setVisible(true);
        detailsButton.setText(getHideDetailsText());

        detailsVisible = true;

        // pack grows the dialog to fit the shown panel, then it is recentred over its parent, or
        // over the screen when there is none.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Hide details.
     */
    public void hideDetails() {
        // Collapses the panel, restores the show label and repacks, so the dialog shrinks back.
        detailsPanel.setVisible(false);
        detailsButton.setText(getShowDetailsText());

        detailsVisible = false;

        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Reached through the window listener added in init; with DO_NOTHING_ON_CLOSE, the close box
     * behaves exactly like the close button.
     */
    public void windowClosing() {
        closeButtonActionPerformed();
    }

    public void closeButtonActionPerformed() {
        // The dialog does not close itself; the listener can call hide to dismiss it.
        listener.onClose(this);
    }

    public void detailsButtonActionPerformed() {
        // The dialog does not switch its details here; the listener can use detailsVisible,
        // showDetails and hideDetails to do it.
        listener.onDetails(this);
    }

    /**
     * Called once from init during construction, so a subclass sets its title and button texts
     * here before its own constructor body runs.
     */
    protected abstract void initI18n();

    protected abstract String getHideDetailsText();

    protected abstract String getShowDetailsText();

    /**
     * Protected so a subclass can change how the throwable is rendered; this version captures
     * printStackTrace output, causes included, as a string.
     */
    protected String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();

        t.printStackTrace(new PrintWriter(writer));

        return writer.toString();
    }

    /**
     * The content pane is built before setupStrokes casts and binds on it, and decorateDialog runs
     * before the dialog is shown, since setUndecorated works only on a window that is not yet
     * displayable.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExceptionDialog.this.windowClosing();
            }
        });

        dialog.setModal(true);
        dialog.setResizable(false);

        decorateDialog();

        setupStrokes();

        initI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The data panel and the south panel take BorderLayout regions named by strings[4] and
        // strings[3]; initSouthPanel reuses the same two names inside the south panel.
        panel.add(createDataPanel(), strings[4]);

        initSouthPanel();

        panel.add(southPanel, strings[3]);

        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel;

        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));

        southPanel.add(createButtonBar(), strings[4]);

        initDetailsPanel();

        southPanel.add(detailsPanel, strings[3]);

        // An empty Container 430 pixels wide and 0 high: under BorderLayout it keeps the south
        // panel's preferred width at least 430, without adding any height.
        Container panel = new Container();

        panel.setMinimumSize(new Dimension(430, 0));
        panel.setPreferredSize(new Dimension(430, 0));

        southPanel.add(panel, strings[5]);
    }

    private JPanel createButtonBar() {
        // MigLayout takes layout, column and row constraints, with the row constraints left empty;
        // the button listeners are attached while the bar is built.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[10], ""));

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });

        panel.add(closeButton, strings[9]);

        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detailsButtonActionPerformed();
            }
        });

        panel.add(detailsButton, strings[11]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(strings[1], strings[0], ""));

        // Read-only, so the trace can be selected and copied but not edited.
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, strings[2]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        // Both Enter and Escape are bound to the close button's action, under the keys in
        // strings[7] and strings[8].
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[7], closeButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[8], closeButton.getAction());
    }

    private void decorateDialog() {
        // Only when look-and-feel decorated dialogs are enabled, and the look and feel can draw
        // them, is the native frame replaced by the error-dialog decoration style.
        if (!JDialog.isDefaultLookAndFeelDecorated()) {
            return;
        }

        boolean supportsWindowDecorations =
                UIManager.getLookAndFeel().getSupportsWindowDecorations();

        if (supportsWindowDecorations) {
            dialog.setUndecorated(true);
            SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }

    /**
     * When the input has fewer than two characters, its first char is XORed with 0x23; otherwise
     * the char array is returned unchanged.
     */
    private static char[] scrambleChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 (0x57, 0x5D, 0x7E, 0x3F,
     * 0x23) and returns an interned string; for example, index 9 falls in case 4 and is XORed with
     * 0x23.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x57;
                    break;
                case 1:
                    chars[i] ^= 0x5D;
                    break;
                case 2:
                    chars[i] ^= 0x7E;
                    break;
                case 3:
                    chars[i] ^= 0x3F;
                    break;
                case 4:
                    chars[i] ^= 0x23;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
