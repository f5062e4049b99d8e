/*
 * Drives the clipboard menu controller with a real text field, a private clipboard and a fake menu
 * that records which actions are enabled. A right click makes the controller set up and show the
 * menu. The test then calls the menu's listener directly, as a user choosing an item would.
 */
package com.elrorio.util.gui.clipboard;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClipboardMenuControllerTest {

    private final Clipboard clipboard = new Clipboard("test");
    private final FakeMenu menu = new FakeMenu();
    private final ClipboardMenuController controller = new ClipboardMenuController(clipboard, menu);
    private final JTextField field = new JTextField("hello world");

    private void rightClick() {
        // A click with button three is dispatched straight to the field, where the bound
        // controller receives it.
        field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK,
                1, 1, 1, false, MouseEvent.BUTTON3));
    }

    @Test
    void cutMovesTheSelectionToTheClipboardAndPasteInsertsIt() throws Exception {
        controller.bind(field);
        field.select(0, 6);
        rightClick();
        assertTrue(menu.copy && menu.cut);
        // Paste stays disabled because the new clipboard holds nothing yet.
        assertFalse(menu.paste);
        // Cutting the selection "hello " leaves "world" and puts the cut text on the clipboard.
        menu.listener.onCut(menu);
        assertEquals("world", field.getText());
        assertEquals("hello ", clipboard.getData(DataFlavor.stringFlavor));

        field.setCaretPosition(5);
        rightClick();
        // With only a caret and no selection, copy is disabled, while paste is now enabled because
        // the clipboard holds text.
        assertFalse(menu.copy);
        assertTrue(menu.paste);
        menu.listener.onPaste(menu);
        // Paste inserts at caret 5, which is the end of "world".
        assertEquals("worldhello ", field.getText());
    }

    private static class FakeMenu implements ClipboardMenu {
        Listener listener;
        boolean copy;
        boolean cut;
        boolean paste;

        public void show(Listener listener, Component sender, int x, int y) {
            this.listener = listener;
        }

        public void hide() {
        }

        public void setCopyEnabled(boolean enable) {
            copy = enable;
        }

        public void setCutEnabled(boolean enable) {
            cut = enable;
        }

        public void setPasteEnabled(boolean enable) {
            paste = enable;
        }
    }
}
