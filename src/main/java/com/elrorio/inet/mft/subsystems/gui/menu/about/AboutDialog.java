package com.elrorio.inet.mft.subsystems.gui.menu.about;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AboutDialog {
    /**
     * Fixed dialog size in pixels, 400 wide by 200 high; the layout has to fit inside it because
     * nothing resizes the window later.
     */
    private static final Dimension SIZE = new Dimension(400, 200);
    /**
     * Loaded once when the class is initialised, from a class-path resource next to this class,
     * and shared by every dialog instance.
     */
    private static final Icon LOGO = new ImageIcon(AboutDialog.class.getResource(xorDecode(AboutDialog.toXorChars(""))), "");
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel iconLabel;
    private final JLabel messageLabel;
    private final JLabel versionLabel;
    private final JLabel copyrightLabel;
    private final JButton okButton;
    /**
     * Set only by show; onOk and onIconClick call it, so they depend on show having run first.
     */
    private DialogCallback callback;
    public static int flagCount;
    /**
     * Filled once in the static initialiser with 17 entries; they are the Resources bundle name,
     * the resource keys and the layout constraint strings used below.
     */
    private static final String[] encodedStrings;

    public AboutDialog(Component component) {
        int n = flagCount;
        // The bundle is chosen by table entry 16, and the format keys used by the setters are
        // looked up in it.
        this.resources = new Resources(encodedStrings[16]);
        this.dialog = UITools.createDialog(component);
        this.iconLabel = new JLabel();
        this.messageLabel = new JLabel();
        this.versionLabel = new JLabel();
        this.copyrightLabel = new JLabel();
        this.okButton = new JButton();
        // Runs after every label and the button exist, because configuring, laying out and wiring
        // all touch these fields.
        this.initComponents();
        if (n != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * The callback is stored before setVisible because a modal dialog blocks inside setVisible,
     * and the OK and click handlers call the callback while it is open.
     */
    public void show(DialogCallback dialogCallback) {
        Assert.notNull(dialogCallback);
        this.callback = dialogCallback;
        this.dialog.setVisible(true);
    }

    public void close() {
        this.dialog.dispose();
    }

    public void setVersion(String string) {
        this.versionLabel.setText(this.resources.getString(encodedStrings[3], string));
    }

    /**
     * The current calendar year, from Calendar.get(1) as a decimal string, and the caller's text
     * are both passed as arguments to the same resource format.
     */
    public void setCopyright(String string) {
        String string2 = Integer.toString(Calendar.getInstance().get(1));
        this.copyrightLabel.setText(this.resources.getString(encodedStrings[4], string2, string));
    }

    protected void onOk() {
        this.callback.closeDialog();
    }

    protected void onIconClick(MouseEvent mouseEvent) {
        // Button 1 is the primary mouse button, so other buttons never open the link.
        if (mouseEvent.getButton() == 1) {
            this.callback.openLink();
        }
    }

    private void initComponents() {
        this.configureDialog();
        this.configureControls();
        this.attachListeners();
    }

    /**
     * setSize has to come before setLocationRelativeTo, because centering over the parent uses the
     * dialog's current size.
     */
    private void configureDialog() {
        this.dialog.setContentPane(this.createContentPane());
        // Close operation 0 means the window's close button does nothing by itself, so closing
        // goes through the window listener that attachListeners adds.
        this.dialog.setDefaultCloseOperation(0);
        this.dialog.setModal(true);
        this.dialog.setSize(SIZE);
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    private void configureControls() {
        this.dialog.setTitle(this.resources.getString(encodedStrings[8]));
        this.iconLabel.setIcon(LOGO);
        this.messageLabel.setText(this.resources.getString(encodedStrings[6]));
        this.okButton.setText(this.resources.getString(encodedStrings[5]));
        this.okButton.setMnemonic(this.resources.getChar(encodedStrings[7]));
    }

    private void attachListeners() {
        this.dialog.addWindowListener(new DialogWindowListener(this));
        this.okButton.addActionListener(new OkButtonListener(this));
        this.copyrightLabel.addMouseListener(new LinkMouseListener(this));
    }

    private Container createContentPane() {
        JPanel jPanel = new JPanel(new BorderLayout(0, 0));
        // The info panel and button panel are placed in the BorderLayout regions named by table
        // entries 14 and 15.
        jPanel.add(this.createInfoPanel(), encodedStrings[14]);
        jPanel.add(this.createButtonPanel(), encodedStrings[15]);
        return jPanel;
    }

    private Component createInfoPanel() {
        // Layout, column and row constraints for MigLayout come from the string table, and entry
        // 12 is reused for both the message and version labels.
        JPanel jPanel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[13], encodedStrings[9]));
        jPanel.add(this.iconLabel, encodedStrings[11]);
        jPanel.add(this.messageLabel, encodedStrings[12]);
        jPanel.add(this.versionLabel, encodedStrings[12]);
        jPanel.add(this.copyrightLabel, encodedStrings[10]);
        jPanel.setBorder(UITools.createDataBorder());
        return jPanel;
    }

    private Component createButtonPanel() {
        JPanel jPanel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[0], ""));
        jPanel.add(this.okButton, encodedStrings[2]);
        jPanel.setBorder(UITools.createRecommendedBorder());
        return jPanel;
    }

    /**
     * A one-character input has its single char XORed with a fixed constant; longer arrays are
     * returned unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            char[] cArray2 = cArray;
            cArray2[0] = (char)(cArray2[0] ^ 0x3B);
        }
        return cArray;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String xorDecode(char[] cArray) {
        int n = cArray.length;
        char[] cArray2 = cArray;
        int n2 = n;
        int n3 = 0;
        // Each char is XORed with the key slot chosen by its index modulo 5, so index 7 uses slot
        // 2; the loop changes the array in place.
        while (n2 > n3) {
            char[] cArray3 = cArray2;
            int n4 = n3;
            cArray3[n4] = (char)(cArray3[n4] ^ (char)(switch (n3 % 5) {
                case 0 -> 70;
                case 1 -> 23;
                case 2 -> 96;
                case 3 -> 101;
                default -> 59;
            }));
            ++n3;
            n2 = n;
        }
        // intern returns the pooled instance, so equal entries share one String object.
        return new String(cArray2).intern();
    }

    static {
        String[] stringArray = new String[17];
        stringArray[0] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[1] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[2] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[3] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[4] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[5] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[6] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[7] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[8] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[9] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[10] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[11] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[12] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[13] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[14] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[15] = xorDecode(AboutDialog.toXorChars(""));
        stringArray[16] = xorDecode(AboutDialog.toXorChars(""));
        encodedStrings = stringArray;
    }
}
