/*
 * Builds a modal, non-resizable Swing dialog with an icon and message at the top and, below it, a
 * button bar over a collapsible read-only text area for details such as a stack trace. The
 * constructor creates every component and then calls init, which assembles the content pane,
 * window decoration, key bindings, subclass-supplied texts and listeners, in that order. The close
 * button and the window's close box both go to closeButtonActionPerformed, which forwards to the
 * Listener passed to show. The details button switches the details panel, and each switch repacks
 * and recentres the dialog.
 */
package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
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
 * Decorated dialog containing error data.
 */
public abstract class DetailedErrorDialog {

    /**
     * Constraint and resource strings shared by the builders below; each entry is computed once,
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
    public static int flipCount;

    /**
     * Kept for subclasses; the constructor rejects null.
     */
    protected final Resources resources;

    /**
     * Created through UITools with the parent given to the constructor; every other component here
     * ends up inside its content pane.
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
     * Written only by showDetails and hideDetails, and read through detailsVisible by the details
     * button handler.
     */
    protected boolean detailsVisible;

    /**
     * Set by show and used by closeButtonActionPerformed, so show must run before the user can
     * close the dialog.
     */
    protected Listener listener;

    /**
     * Create an error dialog.
     *
     * @param parent    parent component.
     * @param icon      error icon.
     * @param resources resources.
     */
    public DetailedErrorDialog(Component parent, Icon icon, Resources resources) {
        int prohibite = flipCount;

        Assert.notNull(resources);

        this.resources = resources;
        this.dialog = UITools.createDialog(parent);
        this.messageLabel = new JLabel(icon);
        this.detailsArea = new JTextArea();
        this.detailsPane = new JScrollPane(detailsArea);
        this.closeButton = new JButton();
        this.detailsButton = new JButton();
        this.detailsPanel = new JPanel();
        this.southPanel = new JPanel();

        // init runs only after every final component field is assigned, because its builders read
        // them; it also calls the abstract text getters, so subclass overrides run before the
        // subclass constructor body and must not depend on fields it sets.
        init();

        if (prohibite != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Create an error dialog with default icon.
     *
     * @param parent    parent component.
     * @param resources resources.
     */
    public DetailedErrorDialog(Component parent, Resources resources) {
        // Loads the default icon as a resource relative to this class, named by strings[11], with
        // an empty description.
        this(parent, new ImageIcon(DetailedErrorDialog.class.getResource(strings[11]), ""), resources);
    }

    /**
     * Show dialog.
     *
     * @param listener listener to handle user interaction.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // Details are collapsed on every show, so the dialog always opens in its compact form.
        hideDetails();

        // The dialog is modal, so this call blocks until the dialog is hidden or disposed.
        dialog.setVisible(true);
    }

    public void hide() {
        // dispose releases the window's native resources; a later show can display it again.
        dialog.dispose();
    }

    /**
     * Set error message.
     *
     * @param message error message.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    /**
     * Set detailed error message.
     *
     * @param details detailed error message.
     */
    public void setDetails(String details) {
        detailsArea.setCaretPosition(0);
        detailsArea.setText(details);
    }

    /**
     * Set detailed error message from exception.
     *
     * @param t exception.
     */
    public void setDetails(Throwable t) {
        StringWriter writer = new StringWriter();

        // printStackTrace writes the whole trace, causes included, into the in-memory writer; t
        // must not be null.
        t.printStackTrace(new PrintWriter(writer));

        setDetails(writer.toString());
    }

    public boolean detailsVisible() {
        return detailsVisible;
    }

    public void showDetails() {
        int prohibite = flipCount;

        // The scroll pane takes the dialog's current width minus 30, but never less than 400, and
        // is 200 high: a 500-wide dialog gives 470 by 200, a 300-wide one gives 400 by 200.
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));

        detailsPanel.setVisible(true);
        detailsButton.setText(getHideDetailsText());
        // Widths are equalised again after each text change, because the show and hide labels can
        // differ in length.
        UITools.makeSameWidth(closeButton, detailsButton);

        detailsVisible = true;

        // pack resizes the dialog to fit the newly visible panel, then it is recentred over its
        // parent, or over the screen when there is no parent.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());

        if (AbstractEvent.flipped) {
            flipCount = ++prohibite;
        }
    }

    /**
     * Collapses the panel, restores the show label and repacks, so the dialog shrinks back to its
     * compact size.
     */
    public void hideDetails() {
        detailsPanel.setVisible(false);
        detailsButton.setText(getShowDetailsText());
        UITools.makeSameWidth(closeButton, detailsButton);

        detailsVisible = false;

        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Called by the window listener from initListeners; because init sets DO_NOTHING_ON_CLOSE, the
     * close box acts exactly like the close button.
     */
    public void windowClosing() {
        closeButtonActionPerformed();
    }

    public void closeButtonActionPerformed() {
        // The dialog does not close itself here; dismissing it is left to the listener, which can
        // call hide.
        listener.onClose(this);
    }

    public void detailsButtonActionPerformed() {
        if (detailsVisible()) {
            hideDetails();
            if (flipCount == 0) {
                return;
            }
        }
        showDetails();
    }

    /**
     * Text hooks for subclasses: the title and close texts are read once by initI18n, the details
     * texts on every switch of the details panel.
     */
    protected abstract String getTitle();

    protected abstract String getCloseButtonText();

    protected abstract char getCloseButtonMnemonic();

    protected abstract String getHideDetailsText();

    protected abstract String getShowDetailsText();

    /**
     * The order matters: the content pane must exist before setupStrokes casts and binds on it,
     * and decorateDialog runs before the dialog is ever shown, since setUndecorated works only on
     * a window that is not yet displayable.
     */
    protected void init() {
        dialog.setContentPane(createContentPane());
        // Swing itself does nothing on close; the window listener from initListeners handles it
        // instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        dialog.setModal(true);
        dialog.setResizable(false);

        decorateDialog();

        setupStrokes();
        initI18n();
        initListeners();
    }

    protected JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The data panel and the south panel go into two BorderLayout regions, named by strings[1]
        // and strings[2].
        panel.add(createDataPanel(), strings[1]);

        // Fills the shared southPanel field before it is added below.
        initSouthPanel();

        panel.add(southPanel, strings[2]);

        return panel;
    }

    protected JPanel createDataPanel() {
        JPanel panel;

        // A left-aligned flow layout with no gaps keeps the icon and message flush at the top
        // left, inside the data border.
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    protected void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));

        southPanel.add(createButtonBar(), strings[1]);

        initDetailsPanel();

        southPanel.add(detailsPanel, strings[2]);

        // An empty Container 430 pixels wide and 0 high: under BorderLayout it makes the south
        // panel's preferred width at least 430, without adding any height.
        Container panel = new Container();

        panel.setMinimumSize(new Dimension(430, 0));
        panel.setPreferredSize(new Dimension(430, 0));

        southPanel.add(panel, strings[0]);
    }

    protected JPanel createButtonBar() {
        // MigLayout takes layout, column and row constraints; the row constraints here are left
        // empty.
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[7], ""));

        panel.add(closeButton, strings[5]);
        panel.add(detailsButton, strings[8]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    protected void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(strings[6], strings[9], ""));

        // Read-only, so the user can select and copy the trace but not edit it.
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, strings[10]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    protected void decorateDialog() {
        // Only when look-and-feel decorated dialogs are enabled, and the current look and feel can
        // draw them, does the dialog drop its native frame and use the error-dialog decoration
        // style.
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

    protected void setupStrokes() {
        // Enter and Escape are bound on the content pane to the actions of the details and close
        // buttons, under the keys in strings[4] and strings[3].
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[4], detailsButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[3], closeButton.getAction());
    }

    protected void initI18n() {
        dialog.setTitle(getTitle());
        closeButton.setText(getCloseButtonText());
        closeButton.setMnemonic(getCloseButtonMnemonic());
    }

    /**
     * Each listener only delegates to a public method, so overriding that method changes the
     * reaction without touching this wiring.
     */
    protected void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                DetailedErrorDialog.this.windowClosing();
            }
        });

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });

        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detailsButtonActionPerformed();
            }
        });
    }

    /**
     * Error Dialog listener.
     */
    public interface Listener {
        /**
         * Notifies about close request.
         *
         * @param dialog dialog.
         */
        public void onClose(DetailedErrorDialog dialog);
    }

    /**
     * When the input has fewer than two characters, its first char is XORed with 6; otherwise the
     * char array is returned unchanged.
     */
    private static char[] scrambleChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 6;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 (70, 109, 70, 110, 6) and
     * returns the result as an interned string; for example, index 7 falls in case 2 and is XORed
     * with 70.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 70;
                    break;
                case 1:
                    chars[i] ^= 109;
                    break;
                case 2:
                    chars[i] ^= 70;
                    break;
                case 3:
                    chars[i] ^= 110;
                    break;
                case 4:
                    chars[i] ^= 6;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
