/*
 * Builds a popup with copy, cut and paste items and reports clicks on them to a ClipboardMenu
 * listener. The constructor creates the menu and items and runs initialize, which styles, adds,
 * wires and labels them in turn. show records the listener and then pops up the menu at the given
 * point of the sender. The protected fire methods call back that listener, while hide and the
 * three enable setters act on the menu and items directly. Item texts come from resources whose
 * name and keys sit in the static array s, built by the XOR helpers.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.clipboard.ClipboardMenu;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Popup menu for clipboard events.
 */
public class ClipboardMenuHandler implements ClipboardMenu {

    /**
     * s[3] names the resources that supply the item texts.
     */
    private final Resources resources = new Resources(s[3]);
    private final JPopupMenu menu;
    private final JMenuItem copyItem;
    private final JMenuItem cutItem;
    private final JMenuItem pasteItem;

    /**
     * Set by show and replaced on each call; null until the first show.
     */
    private Listener listener;

    public ClipboardMenuHandler() {
        menu = new JPopupMenu();

        copyItem = new JMenuItem();
        cutItem = new JMenuItem();
        pasteItem = new JMenuItem();

        initialize();
    }

    public void show(Listener listener, Component sender, int x, int y) {
        Assert.notNull(listener);
        // Stores the listener before the popup appears, so an item picked from this popup reports
        // to the listener of this call.
        this.listener = listener;

        menu.show(sender, x, y);
    }

    public void hide() {
        menu.setVisible(false);
    }

    public void setCopyEnabled(boolean enable) {
        copyItem.setEnabled(enable);
    }

    public void setCutEnabled(boolean enable) {
        cutItem.setEnabled(enable);
    }

    public void setPasteEnabled(boolean enable) {
        pasteItem.setEnabled(enable);
    }

    // callbacks for listeners

    protected void fireCopy() {
        // Each fire method calls the listener from the latest show, passing this menu as the
        // source.
        listener.onCopy(this);
    }

    protected void fireCut() {
        listener.onCut(this);
    }

    protected void firePaste() {
        listener.onPaste(this);
    }

    // implementation

    private void initialize() {
        setFonts();
        addItems();
        addListeners();

        configureItems();
    }

    private void setFonts() {
        // deriveFont(Font.PLAIN) keeps the item's font family and size but drops any bold or
        // italic style.
        copyItem.setFont(copyItem.getFont().deriveFont(Font.PLAIN));
        cutItem.setFont(cutItem.getFont().deriveFont(Font.PLAIN));
        pasteItem.setFont(pasteItem.getFont().deriveFont(Font.PLAIN));
    }

    private void addItems() {
        menu.add(copyItem);
        menu.add(cutItem);
        menu.add(pasteItem);
    }

    private void addListeners() {
        // Each item gets its own action listener, built with a reference to this handler.
        copyItem.addActionListener(new CopyActionListener(this));
        cutItem.addActionListener(new CutActionListener(this));
        pasteItem.addActionListener(new PasteActionListener(this));
    }

    private void configureItems() {
        // Texts are looked up by keys s[2], s[1] and s[0] for copy, cut and paste; the
        // accelerators are Ctrl+C, Ctrl+X and Ctrl+V.
        copyItem.setText(resources.getString(s[2]));
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));

        cutItem.setText(resources.getString(s[1]));
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

        pasteItem.setText(resources.getString(s[0]));
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
    }
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string is changed here, its char XORed with 68, the same key
        // decrypt uses at positions 4, 9 and so on.
        if (cs.length < 2) {
            cs[0] ^= 68;
        }
        return cs;
    }
    private static String decrypt(char ... cs) {
        for (int i = 0; i < cs.length; ++i) {
            // Position i uses entry i % 5 of 23, 69, 50, 100, 68; for example, index 6 gives 6 % 5
            // = 1 and so key 69.
            switch (i % 5) {
                case 0: {
                    cs[i] = (char)(cs[i] ^ 23);
                    break;
                }
                case 1: {
                    cs[i] = (char)(cs[i] ^ 69);
                    break;
                }
                case 2: {
                    cs[i] = (char)(cs[i] ^ 50);
                    break;
                }
                case 3: {
                    cs[i] = (char)(cs[i] ^ 100);
                    break;
                }
                default: {
                    cs[i] = (char)(cs[i] ^ 68);
                    break;
                }
            }
        }
        // Overwrites the given array in place and interns the result.
        return new String(cs).intern();
    }

    /**
     * Filled in order when the class initializes, before any constructor runs, so the instance
     * field resources can already read it.
     */
    private static final String[] s = {ClipboardMenuHandler.decrypt(ClipboardMenuHandler.toXorChars("")),
            ClipboardMenuHandler.decrypt(ClipboardMenuHandler.toXorChars("")),
            ClipboardMenuHandler.decrypt(ClipboardMenuHandler.toXorChars("")),
            ClipboardMenuHandler.decrypt(ClipboardMenuHandler.toXorChars(""))};
}
