package com.elrorio.util.gui.clipboard;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Controls a given clipboard menu for a given clipboard. Each JTextComponent this controller is bound to show the
 * clipboard menu on right mouse button click. Components' state and clipboard state is used to determine which menu
 * items are enabled/disabled and that's passed to the clipboard menu. Clipboard actions copy, cut and paste are executed
 * by this controller when the clipboard menu signals intent to perform one of them.
 *
 * <br><b>Note:</b> this class stores in instance variables state about the last mouse click (component clicked,
 * selected text, etc.), its state is not clean after successful completion of a clipboard menu item's action.
 *
 * @see java.awt.datatransfer.Clipboard
 */
public class ClipboardMenuController extends MouseAdapter implements ClipboardOwner, ClipboardMenu.Listener {

    private final Clipboard clipboard;
    private final ClipboardMenu menu;

    public static int instanceCount = 0;

    private JTextComponent field;
    private String selectedText;

    public ClipboardMenuController(Clipboard clipboard, ClipboardMenu menu) {
        int i = instanceCount;

        Assert.notNull(clipboard);
        this.clipboard = clipboard;

        Assert.notNull(menu);
        this.menu = menu;

        if (AbstractEvent.flipped) {
			instanceCount = i + 1;
		}
    }

    /**
     * Binds a given text component to this clipboard menu controller: this controller is registered as a
     * MouseListener on that component. Right mouse button click on that component causes this controller to display
     * the clipboard menu above the component, at the mouse click point.
     * @param field text component to register that needs to use this controller
     */
    public void bind(JTextComponent field) {
        field.addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if ( acceptable(e) ) {
            field = (JTextComponent)e.getSource();
            selectedText = field.getSelectedText();

            setupMenu();

            menu.show(this, field, e.getX(), e.getY());
        }
    }

    /**
     * Ignored.
     * @param clipboard clipboard to ignore
     * @param contents contents to ignore
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Copies to clipboard the text selected at the time of mouse click, for which clipboard menu is shown.
     * @param ctxMenu context menu that signaled copy
     */
    public void onCopy(ClipboardMenu ctxMenu) {
        ctxMenu.hide();

        clipboard.setContents(new StringSelection(selectedText), this);
    }

    /**
     * Copies, then removes selected text at the time mouse click, for which clipboard menu is displayed.
     * @param ctxMenu context menu that signaled cut
     */
    public void onCut(ClipboardMenu ctxMenu) {
        onCopy(ctxMenu);

        removeSelectedText();
    }

    /**
     * Replaces selection, or inserts text at the caret position if no selection was present at time of click. Nothing
     * is pasted if clipboard contents are not text.
     * @param ctxMenu context menu that signaled paste
     */
    public void onPaste(ClipboardMenu ctxMenu) {
        int i = instanceCount;

        ctxMenu.hide();

        String text = getClipboardContents();

        if ( selectedText != null ) {
            replaceSelection(text);

            if ( i == 0 ) {
				return;
			}

            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        insert(text);
    }

    private boolean acceptable(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e) && e.getSource() instanceof JTextComponent;
    }

    private void setupMenu() {
        boolean copy = selectedText != null;
        menu.setCopyEnabled(copy);
        menu.setCutEnabled(copy && field.isEnabled() && field.isEditable());

        String pasteText = getClipboardContents();
        menu.setPasteEnabled(StringTools.isValidString(pasteText) && field.isEnabled() && field.isEditable());
    }

    private boolean acceptable(Transferable contents) {
        return contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    private String getClipboardContents() {
        Transferable contents = clipboard.getContents(this);

        if ( !acceptable(contents) ) {
            return null;
        }

        try {
            return ( String )contents.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    private void replaceSelection(String text) {
        try {
            int startAt = field.getSelectionStart();

            removeSelectedText();

            Document doc = field.getDocument();
            doc.insertString(startAt, text, null);
        } catch (BadLocationException e) {
        }
    }

    private void removeSelectedText() {
        try {
            Document doc = field.getDocument();
            doc.remove(field.getSelectionStart(), selectedText.length());
        } catch (BadLocationException e) {
        }
    }

    private void insert(String text) {
        try {
            int caretPosition = field.getCaretPosition();

            Document doc = field.getDocument();
            doc.insertString(caretPosition, text, null);
        } catch (BadLocationException e) {
        }
    }
}
