/*
 * A JFileChooser set up for picking image files. It accepts only files and offers one filter built
 * from an extension list and a description. It also shows a scrollable preview panel that loads an
 * image from the path carried by one chooser property. The preview panel is both the accessory and
 * a property listener of the chooser, so the chooser's property changes reach it directly. The
 * title-only constructor takes DEFAULT_EXTENSIONS and DEFAULT_DESCRIPTION.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class ImageFileChooser extends JFileChooser {

    public static final String[] DEFAULT_EXTENSIONS = new String[] {
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor(""))
    };

    public static final String DEFAULT_DESCRIPTION = decodeString(toCharArrayXor(""));

    public ImageFileChooser(String title, String[] extensions, String description) {
        setDialogTitle(title);
        // This is the only filter added, and turning off the accept-all filter below leaves it as
        // the only choice in the filter list.
        addChoosableFileFilter(new ImageFilter(extensions, description));
        PreviewPanel preview = new PreviewPanel();
        setAccessory(preview);
        addPropertyChangeListener(preview);
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        setAcceptAllFileFilterUsed(false);
    }

    public ImageFileChooser(String title) {
        this(title, DEFAULT_EXTENSIONS, DEFAULT_DESCRIPTION);
    }

    /**
     * Directories always pass, so the user can still open folders; plain files pass only when
     * their name ends with one of the extensions.
     */
    public static class ImageFilter extends FileFilter {
        private final String[] extensions;
        private final String description;

        public ImageFilter(String[] extensions, String description) {
            Assert.notNull(extensions);
            this.extensions = extensions;

            Assert.notNull(description);
            this.description = description;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public boolean accept(File file) {
            return file.isDirectory() || hasSupportedExtension(file);
        }

        private boolean hasSupportedExtension(File file) {
            // A non-null result from Algorithms.find counts as a match among the extensions.
            return Algorithms.find(extensions, new ExtensionCriterion(file.getName())) != null;
        }

    }

    /**
     * Shows the image for the path in the watched property. panelStrings[0] is the BorderLayout
     * constraint for the scroll pane, and panelStrings[1] is the property name it listens for.
     */
    public static class PreviewPanel extends JPanel implements PropertyChangeListener {
        private final JLabel viewLabel = new JLabel();
        private static final String[] panelStrings = {decodeString(toCharArrayXor("")), decodeString(toCharArrayXor(""))};

        public PreviewPanel() {
            setLayout(new BorderLayout());
            // Sets the room the chooser gives this accessory; the scroll pane lets larger images
            // be scrolled.
            setPreferredSize(new Dimension(200, 200));
            add(new JScrollPane(viewLabel), panelStrings[0]);
        }

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (!panelStrings[1].equals(prop)) {
                return;
            }

            // A null new value is ignored, so the last preview stays visible.
            if (e.getNewValue() == null) {
                return;
            }

            String filePath = e.getNewValue().toString();
            viewLabel.setIcon(new ImageIcon(filePath));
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
                        key = 96;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 87;
                        break;
                    case 3:
                        key = 116;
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
     * Tests one file name against a candidate extension with String.endsWith, which is
     * case-sensitive and needs no dot. With the extension "png", "a.png" and "apng" match but
     * "A.PNG" does not.
     */
    public static class ExtensionCriterion extends UnaryPredicate<String> {
        private final String name;

        public ExtensionCriterion(String name) {
            this.name = name;
        }

        @Override
        public boolean evaluate(String ext) {
            return name.endsWith(ext);
        }
    }


    private static char[] toCharArrayXor(String string) {
        char[] bytes = string.toCharArray();

        if (bytes.length < 2) {
            bytes[0] ^= 0x3a;
        }

        return bytes;
    }

    private static String decodeString(char[] bytes) {
        for (int i = 0, l = bytes.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 58;
                    break;
            }
            bytes[i] ^= key;
        }

        return new String(bytes).intern();
    }
}
