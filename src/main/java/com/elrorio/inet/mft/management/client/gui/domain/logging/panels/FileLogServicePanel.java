/*
 * Provides the Swing editor for a file-log service descriptor. It holds a directory field with a
 * directory-only browse button, four mutually exclusive strategy radios, and a megabyte spinner
 * that is enabled through a listener on the size radio. The panel is built in the constructor
 * through initComponents. After that, setDescriptor copies a descriptor into the widgets and
 * getDescriptor builds a fresh one from them, converting between megabytes on screen and bytes in
 * the descriptor. isCorrect checks only that the directory is non-empty.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Implements ServiceDescriptorEditor for FileLogServiceDescriptor only; accepts is the check
 * callers can make before setDescriptor, which casts without testing.
 */
final class FileLogServicePanel extends JPanel implements ServiceDescriptorEditor {

    /**
     * Eight strings filled in the static block: indexes 0 and 1 are BorderLayout constraints, 2 is
     * the toString result, 3 to 6 are strategy names, and 7 is a prefix for the size label.
     */
    private static final String[] STR;

    /** resource key for field verification */
    private static final String FIELD_REQUIRED_KEY;

    /** resource key for mnemonic shortcut */
    private static final String MNEMONIC_KEY;

    /** resource key for button text */
    private static final String BUTTON_KEY;

    /** resource key for panel's label */
    private static final String DIR_LABEL_KEY;

    /** resource key for panel's label */
    private static final String RADIO_GROUP_KEY;

    /** resource key for the directory chooser title */
    private static final String CHOOSERF_TITLE_KEY;

    private static final String THIRD_RADIO_KEY;

    /**
     * Title key for the Notification that isCorrect shows when verification fails.
     */
    private static final String NOTIFICATION_TITLE_KEY;

    /**
     * Its resolved text is appended after STR[7] to form the size label.
     */
    private static final String SIZE_LABEL_KEY;

    private static final String SIZE_RADIO_KEY;

    private static final String FIRST_RADIO_KEY;

    private static final String SECOND_RADIO_KEY;

    /** number of spinner columns */
    private static final int        COLUMNS               = 5;
    /**
     * The spinner works in megabytes and the descriptor in bytes, so 10 on screen becomes 10 ×
     * 1048576 = 10485760 bytes.
     */
    private static final int        BYTES_IN_MEGABYTE     = 1024 * 1024;

    /**
     * Spinner default is 10 MB, adjustable in steps of 1 from 1 to 4000; 4000 MB is 4194304000
     * bytes, which is more than an int can hold.
     */
    private static final int        SIZE_SPINNER_VALUE    = 10;
    private static final int        SIZE_SPINNER_MIN      = 1;
    private static final int        SIZE_SPINNER_MAX      = 4000;
    private static final int        SIZE_SPINNER_STEP     = 1;

    /** default value for directory */
    private static final String     DEFAULT_DIR;
    /** encapsulates event context */
    private final EventContext      context;
    /** label of the directory field */
    private final JLabel            headerLabel;
    /** text field */
    private final JTextField        directoryField;
    /** browse button */
    private final JButton           browseButton;
    /** label of the strategy row */
    private final JLabel            directoryLabel;

    /**
     * The four radios share one ButtonGroup, so selecting one clears the others; getStrategyName
     * and selectStrategy map each of them to a strategy name.
     */
    private final JRadioButton      firstRadio;
    private final JRadioButton      secondRadio;
    private final JRadioButton      thirdRadio;
    /**
     * sizeRadio and sizeSpinner are package-visible, and SizeRadioChangeListener receives this
     * panel in bindControllers.
     */
    final JRadioButton              sizeRadio;
    final IntegerSpinner            sizeSpinner;
    private final JLabel            sizeLabel;

    static {
        // Fills the resource keys and the eight STR slots; the indexes here must stay in step with
        // their uses further down.
        String[] strings = new String[8];
        FIELD_REQUIRED_KEY = xorDecode(toXorChars(""));
        MNEMONIC_KEY = xorDecode(toXorChars(""));
        BUTTON_KEY = xorDecode(toXorChars(""));
        SECOND_RADIO_KEY = xorDecode(toXorChars(""));
        RADIO_GROUP_KEY = xorDecode(toXorChars(""));
        DIR_LABEL_KEY = xorDecode(toXorChars(""));
        SIZE_RADIO_KEY = xorDecode(toXorChars(""));
        CHOOSERF_TITLE_KEY = xorDecode(toXorChars(""));
        SIZE_LABEL_KEY = xorDecode(toXorChars(""));
        NOTIFICATION_TITLE_KEY = xorDecode(toXorChars(""));
        FIRST_RADIO_KEY = xorDecode(toXorChars(""));
        THIRD_RADIO_KEY = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        STR = strings;
        // The default directory text is a plain middle part with a ReplacerFactory.wrap result on
        // each side.
        DEFAULT_DIR = ReplacerFactory.wrap(xorDecode(toXorChars(""))) + xorDecode(toXorChars(""))
                + ReplacerFactory.wrap(xorDecode(toXorChars("")));
    }

    /**
     * Every widget is created before initComponents runs, because layout, defaults, listeners and
     * label texts all use these fields.
     */
    public FileLogServicePanel(EventContext context) {
        int flowState = LoggingPanelsFlags.flowState;
        Assert.notNull(context);
        this.context = context;
        headerLabel = new MarkedLabel();
        directoryField = new JTextField(DEFAULT_DIR);
        // The mnemonic is the first char of its resource text, so an empty resource would throw
        // StringIndexOutOfBoundsException; createFileChooser reads context, which is assigned
        // above.
        browseButton = new JButton(new BrowseFileAction(new StringResource(this.context, BUTTON_KEY).toString(), new StringResource(this.context, MNEMONIC_KEY).toString().charAt(0), createFileChooser(), directoryField));
        directoryLabel = new JLabel();

        firstRadio  = new JRadioButton();
        secondRadio = new JRadioButton();
        thirdRadio  = new JRadioButton();
        sizeRadio   = new JRadioButton();
        sizeSpinner = new IntegerSpinner(SIZE_SPINNER_MIN, SIZE_SPINNER_MAX, SIZE_SPINNER_STEP, SIZE_SPINNER_VALUE);
        sizeSpinner.setColumns(COLUMNS);
        sizeLabel   = new JLabel();

        // Builds and wires the already constructed widgets; see initComponents for the order.
        initComponents();
        if (AbstractEvent.flowFlag) {
            flowState++;
            LoggingPanelsFlags.flowState = flowState;
        }
    }

    /**
     * Builds the default panel, then overwrites the directory, strategy and size with the
     * descriptor's values.
     */
    public FileLogServicePanel(EventContext context, FileLogServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileLogServiceDescriptor;
    }


    /**
     * Builds a new descriptor on each call from the current field text, the selected radio, and
     * the spinner value scaled to bytes.
     */
    public ServiceDescriptor getDescriptor() {
        return new FileLogServiceDescriptor(directoryField.getText(), getStrategyName(), sizeSpinner.getLongValue() * BYTES_IN_MEGABYTE);
    }


    /**
     * The cast throws ClassCastException for other descriptor types. The size is divided with
     * integer truncation, so 15000000 bytes shows as 14 MB, and a later getDescriptor returns
     * 14680064 bytes.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        FileLogServiceDescriptor fileDescriptor = (FileLogServiceDescriptor) descriptor;
        directoryField.setText(fileDescriptor.getDirectory());
        selectStrategy(fileDescriptor.getStrategyName());
        sizeSpinner.setLongValue(fileDescriptor.getFileSize() / BYTES_IN_MEGABYTE);
    }

    public void reset() {}

    public void apply() {
        directoryField.setText("");
        sizeSpinner.setLongValue(1L);
    }


    /**
     * Only the directory field is verified. On failure the message is shown and focus moves to the
     * component reported by the exception, and false tells the caller not to proceed.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(directoryField, new StringResource(context, FIELD_REQUIRED_KEY).toString());
            return true;
        } catch (VerificationException error) {
            new Notification(context, NOTIFICATION_TITLE_KEY, error.getMessage()).show();
            error.getComponent().requestFocus();
            return false;
        }
    }


    @Override
    public String toString() {
        // Returns a fixed string rather than anything derived from the panel's state.
        return STR[2];
    }

    /**
     * DIRECTORIES_ONLY makes the browse button pick folders, whose path BrowseFileAction is given
     * directoryField to receive.
     */
    private JFileChooser createFileChooser() {
        JFileChooser c = new JFileChooser();
        c.setDialogTitle(new StringResource(context, CHOOSERF_TITLE_KEY).toString());
        c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return c;
    }


    /** set label's texts from resources */
    private void setLabelTexts() {
        headerLabel.setText(new StringResource(context, RADIO_GROUP_KEY).toString());
        directoryLabel.setText(new StringResource(context, DIR_LABEL_KEY).toString());

        firstRadio.setText(new StringResource(context, FIRST_RADIO_KEY).toString());
        secondRadio.setText(new StringResource(context, SECOND_RADIO_KEY).toString());
        thirdRadio.setText(new StringResource(context, THIRD_RADIO_KEY).toString());

        sizeRadio.setText(new StringResource(context, SIZE_RADIO_KEY).toString());
        sizeLabel.setText(STR[7] + new StringResource(context, SIZE_LABEL_KEY).toString());
    }

    /**
     * Defaults are set before bindControllers, so selecting firstRadio and disabling the spinner
     * happen before the size listener exists and cannot trigger it.
     */
    private void initComponents() {
        layoutComponents();
        initDefaults();
        bindControllers();
        setLabelTexts();
    }

    private void initDefaults() {
        ButtonGroup bg = new ButtonGroup();
        bg.add(firstRadio);
        bg.add(secondRadio);
        bg.add(thirdRadio);
        bg.add(sizeRadio);

        firstRadio.setSelected(true);
        // The spinner starts disabled because sizeRadio starts unselected.
        sizeSpinner.setEnabled(false);//init all default states
    }

    private void bindControllers() {
        // Changes on sizeRadio are handled by the listener, which is handed this panel.
        sizeRadio.addChangeListener(new SizeRadioChangeListener(this));
        Registry.getClipboardMenuController().bind(directoryField);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        JPanel fieldsPanel = createFieldsPanel();
        // The fields panel sits inside a scroll pane so it can scroll when the dialog is smaller
        // than its content.
        add(new JScrollPane(fieldsPanel), STR[0]);
        JPanel buttonsPanel = createButtonPanel();
        add(buttonsPanel, STR[1]);
    }

    /**
     * @return panel with all text fields and labels
     */
    private JPanel createFieldsPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(headerLabel, directoryField, browseButton);


        // Left-aligned flow with zero gaps keeps the radios, spinner and size label on one tight
        // row.
        JPanel radiosPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        radiosPanel.add(firstRadio);
        radiosPanel.add(secondRadio);
        radiosPanel.add(thirdRadio);
        radiosPanel.add(sizeRadio);
        radiosPanel.add(sizeSpinner);
        radiosPanel.add(sizeLabel);

        panel.add(directoryLabel, new GBC().setGridX(0).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 0, 0, 0));
        // The radio row takes weightx 1.0, so it absorbs extra width while the directory label in
        // column 0 keeps its size.
        panel.add(radiosPanel, new GBC().setGridX(1).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 5, 0, 0).setWeightX(1.0));

        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * @return panel with all buttons
     */
    private JPanel createButtonPanel() {
        // Builds the buttons area with an empty button array.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Maps the selected radio to a name: first to STR[5], second to STR[3], third to STR[6], and
     * anything else to STR[4], so if no radio is selected the size strategy is reported.
     */
    private String getStrategyName() {
        if (firstRadio.isSelected()) {
            return STR[5];
        } else if (secondRadio.isSelected()) {
            return STR[3];
        } else if (thirdRadio.isSelected()) {
            return STR[6];
        } else {
            return STR[4];
        }
    }

    /**
     * Inverse of getStrategyName: STR[5], STR[3], STR[6] and STR[4] select the first, second,
     * third and size radios respectively.
     */
    private void selectStrategy(String strategyName) {
        int flowState = LoggingPanelsFlags.flowState;
        if (STR[5].equals(strategyName)) {
            firstRadio.setSelected(true);
            if (flowState == 0) {
                return;
            }
        }
        if (STR[3].equals(strategyName)) {
            secondRadio.setSelected(true);
            if (flowState == 0) {
                return;
            }
        }
        if (STR[6].equals(strategyName)) {
            thirdRadio.setSelected(true);
            if (flowState == 0) {
                return;
            }
        }
        if (STR[4].equals(strategyName)) {
            sizeRadio.setSelected(true);
            if (flowState == 0) {
                return;
            }
        }
        // unknown strategy falls back to the first option
        firstRadio.setSelected(true);
    }

    /** Decodes a string constant by XOR with a repeating five-value key. */
    private static String xorDecode(char[] xorChars) {
        // The passed array is overwritten in place and the interned String is built from it.
        char[] result = xorChars;
        for (int i = 0; result.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 39;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x27;
        }
        return chars;
    }
}
