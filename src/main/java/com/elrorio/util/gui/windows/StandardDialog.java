/*
 * Base modal dialog that shows a content component over an OK/Cancel bar, with labels and
 * mnemonics looked up through StringResource in the given EventContext. The constructor runs init,
 * which calls overridable action hooks, such as those AbstractWizard extends, and binds Enter and
 * Escape on the content. The window itself is built lazily on the first setVisible(true), through
 * composeContentPane and createButtonBar. confirm shows the dialog, blocks until it is hidden,
 * disposes it, and returns true only if OK was accepted. canceled starts true, so any other way of
 * closing counts as cancel.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class StandardDialog extends JDialog {

    protected static final String CANCEL_ACTION_MNEMONIC = decodeString(encodeChars(""));

    protected static final String OK_ACTION_MNEMONIC = decodeString(encodeChars(""));

    protected static final String OK_ACTION = decodeString(encodeChars(""));

    protected static final String CANCEL_ACTION = decodeString(encodeChars(""));

    protected EventContext context;

    protected JComponent content;

    protected Action okAction;

    protected Action cancelAction;

    /**
     * Stays false until the first show, so the content pane is built and positioned once only.
     */
    protected boolean composed;

    /**
     * Defaults to true; set it false before the first show to keep a size chosen by the caller.
     */
    protected boolean packed;

    protected boolean canceled;

    /**
     * Public and static, so it is shared by every dialog. InputDialog reads it, and
     * createButtonBar may reassign it.
     */
    public static boolean alternateFlag;

    public StandardDialog(Frame parent, String text, JComponent content, EventContext context) {

        super(parent, text);

        // The context must be set before init, because initActions builds StringResource objects
        // with it.
        Assert.notNull(context);

        this.context = context;
        // init calls overridable methods from this constructor, so subclass overrides run before
        // the subclass's own field initializers.
        init(content);
    }

    public boolean isPacked() {

        return packed;
    }

    public void setPacked(boolean packed) {

        this.packed = packed;
    }

    public boolean confirm() {

        setVisible(true);
        // Runs after the modal dialog has been hidden, which releases its window resources.
        dispose();
        return !isCanceled();
    }

    protected void init(JComponent content) {

        Assert.notNull(content);

        this.content = content;

        initActions();
        initWindowListener();

        composed = false;
        packed = true;
        // Starts canceled; only an accepted OK clears the flag.
        canceled = true;

        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    protected void initActions() {

        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {

        okAction = new AbstractAction((new StringResource(context, OK_ACTION)).toString()) {


            @Override
            public void actionPerformed(ActionEvent e) {

                onOKAction();
            }
        };

        // The mnemonic is the first character of the resolved text, so that text must be
        // non-empty.
        okAction.putValue(strings[1], new Integer((new StringResource(
                context, OK_ACTION_MNEMONIC)).toString().charAt(0)));

        // Enter triggers OK from anywhere in the focused dialog, because of
        // WHEN_IN_FOCUSED_WINDOW.
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[0]);
        content.getActionMap().put(strings[0], okAction);
    }

    public void onOKAction() {

        // verify component correctness...

        final JComponent result = getContent();

        // Content that is not Verifiable is always accepted. A failing check leaves the dialog
        // open and canceled unchanged.
        if (!(result instanceof Verifiable) || ((Verifiable) result).isCorrect()) {

            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {

        cancelAction = new AbstractAction((new StringResource(context,
                CANCEL_ACTION)).toString()) {


            @Override
            public void actionPerformed(ActionEvent e) {

                onCancelAction();
            }
        };

        cancelAction.putValue(strings[1], new Integer((new StringResource(
                context, CANCEL_ACTION_MNEMONIC)).toString().charAt(0)));

        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape triggers the cancel action under its own key string, separate from OK's.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[4]);
        content.getActionMap().put(strings[4], cancelAction);
    }

    protected void onCancelAction() {

        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {

        addWindowListener(new WindowAdapter() {


            @Override
            public void windowClosing(WindowEvent e) {

                // The close button goes through the same cancel path with a null event, so it sets
                // canceled and hides the dialog.
                cancelAction.actionPerformed(null);
            }
        });
    }

    // composition
    protected JPanel composeContentPane() {

        JPanel contentPane = new JPanel(new BorderLayout(0, 0));

        // This replaces any border the caller set on content.
        content.setBorder(new ButtomEtchedBorder());
        contentPane.add(content, strings[2]);
        contentPane.add(createButtonBar(), strings[3]);

        return contentPane;
    }

    protected JPanel createButtonBar() {

        // If AbstractEvent.flipped is set, alternateFlag becomes the negation of the value it had
        // on entry; otherwise it stays as it was.
        final boolean callerFlag = alternateFlag;

        JPanel buttonsPanel = new JPanel(new MigLayout(strings[6], strings[5], ""));

        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        UITools.makeSameWidth(okButton, cancelButton);

        buttonsPanel.add(okButton, strings[7]);
        buttonsPanel.add(cancelButton);

        buttonsPanel.setBorder(UITools.createRecommendedBorder());

        if (AbstractEvent.flipped)
            alternateFlag = !callerFlag;

        return buttonsPanel;
    }

    @Override
    public void setVisible(boolean b) {

        // The first show builds the pane. Later shows, and any hide, skip straight to
        // super.setVisible.
        if (b && !composed) {

            setContentPane(composeContentPane());

            if (packed)
                pack();

            // With no owner, the dialog is centred on the screen.
            setLocationRelativeTo(getOwner());
            composed = true;
        }

        super.setVisible(b);
    }

    public JComponent getContent() {

        return content;
    }

    public boolean isCanceled() {

        return canceled;
    }

    protected void setCanceled(boolean canceled) {

        this.canceled = canceled;
    }

    // Reverses the XOR obfuscation of this class's string literals.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 65; break;
                case 1: key = 23; break;
                case 2: key = 65; break;
                case 3: key = 63; break;
                default: key = 31; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x1f;
        return chars;
    }

    private static final String strings[]=new String[]{decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),};
}
