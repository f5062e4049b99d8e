/*
 * Edits the directory of a file store through a single text field and a browse button whose
 * chooser accepts only directories. The field is preloaded with a default path built at class
 * initialization. setDescriptor replaces that text with a FileStoreServiceDescriptor's directory,
 * and getDescriptor builds a new descriptor from whatever the field holds. isCorrect accepts any
 * non-empty text and reports an empty field through a notification.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class FileStorePanel extends JPanel implements ServiceDescriptorEditor {

    private static final String directoryLabelKey;
    private static final String browseButtonTextKey;
    private static final String browseButtonMnemonicKey;
    private static final String chooserTitleKey;
    private static final String errorTitleKey;
    private static final String directoryErrorKey;

    /**
     * Made of a wrapped part, a plain part and another wrapped part, joined in the static block.
     * It is used only as the field's starting text.
     */
    private static final String defaultDirectory;

    private final EventContext context;
    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JButton browseButton;

	private static final String[] strings;

    static {
        String[] values = new String[3];
        chooserTitleKey = decode(toChars(""));
        browseButtonMnemonicKey = decode(toChars(""));
        directoryLabelKey = decode(toChars(""));
        errorTitleKey = decode(toChars(""));
        browseButtonTextKey = decode(toChars(""));
        directoryErrorKey = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        strings = values;
        defaultDirectory =
            ReplacerFactory.wrap(decode(toChars(""))) +
                decode(toChars("")) +
                ReplacerFactory.wrap(decode(toChars("")));
    }

    public FileStorePanel(EventContext context) {
        int count = SubmitAction.counter;
        Assert.notNull(context);
        this.context = context;
        this.directoryLabel = new MarkedLabel();
        this.directoryField = new JTextField(defaultDirectory);
        // The mnemonic is the first character of its resource, which must therefore not be empty.
        // The chooser is built here, after context is set, because createFileChooser reads it.
        this.browseButton = new JButton(
            new BrowseFileAction(
                    new StringResource(this.context, browseButtonTextKey).toString(),
                    new StringResource(this.context, browseButtonMnemonicKey).toString().charAt(0),
                    this.createFileChooser(),
                    this.directoryField));

        initialize();
        if (AbstractEvent.flag) {
            count++;
            SubmitAction.counter = count;
        }
    }

    public FileStorePanel(EventContext context,
                          FileStoreServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    /**
     * setDescriptor depends on this test, since its cast throws ClassCastException for any other
     * descriptor type.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileStoreServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return new FileStoreServiceDescriptor(directoryField.getText());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        FileStoreServiceDescriptor fsDescriptor =
            (FileStoreServiceDescriptor)descriptor;
        // Overwrites the default directory text with the descriptor's value.
        directoryField.setText(fsDescriptor.getDirectory());
    }

    /**
     * Intentionally empty; the directory field is left unchanged.
     */
    public void reset() {
        
    }

	/**
	 * Clears the field to empty text rather than restoring defaultDirectory.
	 */
	public void apply() {
        directoryField.setText("");
    }

    /**
     * Returns true for any non-empty text. Otherwise it notifies the user under errorTitleKey,
     * focuses the field and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(directoryField, directoryErrorKey);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitleKey, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

	@Override
	public String toString(){
		return	strings[2];
	}

    private JFileChooser createFileChooser() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fc;
    }

    private void initLabels() {
        directoryLabel.setText(new StringResource(context, directoryLabelKey).toString());
    }

    private void initialize() {
        layoutPanel();
        bindClipboardMenus();
        initLabels();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(directoryField);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // The form goes in a scroll pane, and both BorderLayout positions are read from the string
        // table.
        add(new JScrollPane(createFormPanel()), strings[0]);
        add(createButtonPanel(), strings[1]);
    }

    private JPanel createFormPanel() {
        StandardPanel contentPanel = new StandardPanel();
        contentPanel.addTextField(directoryLabel, directoryField, browseButton);
        contentPanel.finish();
        contentPanel.setBorder(UITools.createRecommendedBorder());

        return contentPanel;
    }

    private JPanel createButtonPanel() {
        // The button array is empty, so the panel added below the form contains no buttons.
        return UITools.createButtonsPanel(new JButton[]{}, SwingConstants.LEFT);
    }
    
    // Single-character literals get their one character pre-masked before decoding
    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= (char)'\u0015';
        }
        return charArray;
    }
    
    // XOR-decodes an encoded string literal with a repeating five-character key
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            // The key repeats every five characters, picked by i % 5, and differs from the other
            // panels' keys.
            array[i] ^= ((i % 5 == 0) ? '0' : ((i % 5 == 1) ? 'v' : ((i % 5 == 2) ? 'r' : ((i % 5 == 3) ? 'e' : '\u0015'))));
        }
        return new String(array).intern();
    }
}
