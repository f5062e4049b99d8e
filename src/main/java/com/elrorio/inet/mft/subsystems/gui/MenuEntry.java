/*
 * Builds a Swing JMenuItem whose text and mnemonic are read from resources by key, with an
 * optional accelerator and a plain font. Activation goes through a MenuEntryActionListener to
 * performAction, which hands this entry to its handler.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MenuEntry {

    /**
     * Resource bundle name used to look up the text and mnemonic keys.
     */
    private static final String decodedStrings = decode(toChars(""));

    public static boolean enabledByDefault;

    private final Resources resources;
    private final JMenuItem menuItem;
    private final String textKey;
    private final String mnemonicKey;
    private final KeyStroke accelerator;
    private MenuActionHandler handler;

    /**
     * textKey, mnemonicKey and handler must be non-null, while accelerator may be null. init runs
     * last because it reads these fields.
     */
    public MenuEntry(String textKey, String mnemonicKey, KeyStroke accelerator, MenuActionHandler handler) {
        resources = new Resources(decodedStrings);
        menuItem = new JMenuItem();

        Assert.notNull(textKey);
        this.textKey = textKey;
        Assert.notNull(mnemonicKey);
        this.mnemonicKey = mnemonicKey;
        this.accelerator = accelerator;
        Assert.notNull(handler);
        this.handler = handler;

        init();
    }

    public JMenuItem getMenuItem() {
        return menuItem;
    }

    public void enable() {
        menuItem.setEnabled(true);
    }

    public void disable() {
        menuItem.setEnabled(false);
    }

    /**
     * Protected, so a subclass can change what activation does; by default the handler receives
     * this entry.
     */
    protected void performAction() {
        handler.handleAction(this);
    }

    private void init() {
        initText();
        initListeners();
    }

    private void initText() {
        menuItem.setText(resources.getString(textKey));
        // The mnemonic is a single character read from resources, so the resource value for
        // mnemonicKey should hold one key character.
        menuItem.setMnemonic(resources.getChar(mnemonicKey));
        initFont();
    }

    private void initListeners() {
        // A null accelerator leaves the item without a keyboard shortcut.
        if (accelerator != null) {
            menuItem.setAccelerator(accelerator);
        }
        menuItem.addActionListener(new MenuEntryActionListener(this));
    }

    // Shows the menu item in a plain (non-bold) font.
    private void initFont() {
        Font originalFont = menuItem.getFont();
        // deriveFont keeps the family and size and changes only the style to plain.
        Font newFont = originalFont.deriveFont(Font.PLAIN);
        menuItem.setFont(newFont);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int s = 0; s < chars.length; s++) {
            int key;
            switch (s % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[s] = (char) (chars[s] ^ key);
        }
        return new String(chars).intern();
    }

}
