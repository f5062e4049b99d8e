/*
 * Shows a Swing JFileChooser limited to files, with a Preview component as its accessory, and
 * reports the outcome to a FileSelectionView.Listener. Each show call builds a fresh chooser,
 * registers this dialog as its property listener and blocks in showDialog. It then calls onSelect
 * with the chosen file on approval, or onCancel otherwise. While the chooser is open, property
 * changes with the watched name pass the new value's text to the preview's setFile. One preview
 * instance serves every chooser this dialog creates.
 */
package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PreviewFileSelectionDialog implements FileSelectionView, PropertyChangeListener {

    /**
     * Read at the start of show and written back one higher after an approved choice while
     * AbstractEvent.flipped is set. ImagePanel's constructor toggles that flag when this count is
     * nonzero.
     */
    public static int showCount = 0;
    /**
     * Not checked for null; it is only passed to showDialog as the owner of the chooser window.
     */
    protected final Component parent;
    private final Preview preview;
    private static final String filePropertyName = decodeString(toCharArrayXor(""));

    public PreviewFileSelectionDialog(Component parent, Preview preview) {
        this.parent = parent;

        Assert.notNull(preview);
        this.preview = preview;
    }

    public PreviewFileSelectionDialog(Component parent) {
        this(parent, new PreviewFileSelectionDialog.ImagePanel());
    }

    public void show(Listener listener) {
        int localShowCount = showCount;
        JFileChooser dialog = createChooser();

        int result = dialog.showDialog(parent, null);

        // Any result other than approval, such as a cancel or an error, is reported as a cancel.
        if (result != JFileChooser.APPROVE_OPTION) {
            listener.onCancel(this);
        } else {
            listener.onSelect(this, dialog.getSelectedFile());

            if (AbstractEvent.flipped) {
                ++localShowCount;
                showCount = localShowCount;
            }
        }
    }

    /**
     * Nothing to do, because the chooser opened by show is modal and already closed when show
     * returns.
     */
    public void hide() {
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        if (!filePropertyName.equals(prop)) {
            return;
        }

        // Changes that clear the value are skipped, so the preview keeps its last image.
        if (e.getNewValue() == null) {
            return;
        }

        String filePath = e.getNewValue().toString();
        preview.setFile(filePath);
    }

    private JFileChooser createChooser() {
        JFileChooser dialog = new JFileChooser();
        dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        dialog.setAcceptAllFileFilterUsed(false);
        dialog.setAccessory(preview.asJComponent());
        dialog.addPropertyChangeListener(this);
        // Runs last, so an override sees a chooser that already has its accessory and listener.
        setupI18n(dialog);
        return dialog;
    }

    /**
     * Does nothing here; subclasses can override it to adjust the chooser before it is shown.
     */
    protected void setupI18n(JFileChooser dialog) {}

    private static char[] toCharArrayXor(String string) {
        char[] bytes = string.toCharArray();

        if (bytes.length < 2) {
            bytes[0] ^= 0x23;
        }

        return bytes;
    }

    private static String decodeString(char[] bytes) {
        for (int i = 0, l = bytes.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 35;
                    break;
            }
            bytes[i] ^= key;
        }

        return new String(bytes).intern();
    }

    /**
     * Default Preview: a panel with a preferred size of 200 by 200 that holds a label inside a
     * scroll pane, so large images can be scrolled. setFile replaces the label's icon with an
     * ImageIcon loaded from the given path.
     */
    public static class ImagePanel implements Preview {
        private final JPanel panel;
        private final JLabel viewLabel;
        private static final String scrollConstraint = decodeString(toCharArrayXor(""));

        public ImagePanel() {
            // The count is read before the panel is built; if it was nonzero,
            // AbstractEvent.flipped is toggled once for this instance.
            int localShowCount = showCount;
            panel = new JPanel();
            viewLabel = new JLabel();

            init();

            if (localShowCount != 0) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
            }
        }

        public JComponent asJComponent() {
            return panel;
        }

        public void setFile(String path) {
            viewLabel.setIcon(new ImageIcon(path));
        }

        private void init() {
            panel.setLayout(new BorderLayout());
            panel.setPreferredSize(new Dimension(200, 200));
            panel.add(new JScrollPane(viewLabel), scrollConstraint);
        }

        private static char[] toCharArrayXor(String string) {
            char[] bytes = string.toCharArray();

            if (bytes.length < 2) {
                bytes[0] ^= 0x32;
            }

            return bytes;
        }

        private static String decodeString(char[] bytes) {
            for (int i = 0, l = bytes.length; i < l; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 127;
                        break;
                    default:
                        key = 50;
                        break;
                }
                bytes[i] ^= key;
            }

            return new String(bytes).intern();
        }
    }

    /**
     * Contract between the dialog and its preview: asJComponent supplies the chooser accessory,
     * and setFile receives the path text of each newly selected file.
     */
    public interface Preview {

        JComponent asJComponent();

        void setFile(String path);
    }
}
