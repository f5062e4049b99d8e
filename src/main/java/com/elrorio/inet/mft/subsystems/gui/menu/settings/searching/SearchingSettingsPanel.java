package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Searching settings panel contents.
 */
public class SearchingSettingsPanel implements TabContent {
    private static final long DEFAULT_INDEXING_PERIOD_MILLIS = 60L * 60L * 1000L;  //60 minutes

    private final Resources resources;

    private final JPanel panel;
    private final JCheckBox indexingPeriodCheckBox;
    private final IntegerSpinner indexingPeriodSpinner;
    private final JLabel indexingPeriodLabel;
    private final JLabel maxThreadCountLabel;
    private final IntegerSpinner maxThreadCountSpinner;
    private final JCheckBox fileUploadCheckBox;
    private final JCheckBox fileRenameCheckBox;
    private final JCheckBox accountUpdateCheckBox;
    private final JCheckBox groupUpdateCheckBox;
    private final JButton actionButton;

    private SearchingSettingsListener listener;
    public static int instanceCount;
    private final static String[] messages = {SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars("")),
            SearchingSettingsPanel.unscrambleString(SearchingSettingsPanel.scrambleChars(""))};

    /**
     * Creates a new instance.
     */
    public SearchingSettingsPanel() {
        int count = SearchingSettingsPanel.instanceCount;
        this.resources = new Resources(messages[0]);
        this.panel = new JPanel();
        this.indexingPeriodCheckBox = new JCheckBox();
        this.indexingPeriodSpinner = new IntegerSpinner(1L, 1000L);
        this.indexingPeriodLabel = new JLabel();
        this.maxThreadCountLabel = new JLabel();
        this.maxThreadCountSpinner = new IntegerSpinner(1L, 100L, 1L, 10L);
        this.fileUploadCheckBox = new JCheckBox();
        this.fileRenameCheckBox = new JCheckBox();
        this.accountUpdateCheckBox = new JCheckBox();
        this.groupUpdateCheckBox = new JCheckBox();
        this.actionButton = new JButton();

        initComponents();
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Sets the user action listener.
     *
     * @param listener the listener
     */
    public void setListener(SearchingSettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Gets the UI title.
     *
     * @return the title
     */
    public String getTitle() {
        return resources.getString(messages[16]);
    }

    /**
     * Returns the UI component.
     *
     * @return the component
     */
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Gets the indexing period or <code>null</code> if the user does not explicitly set it.
     *
     * @return the indexing period
     */
    public Long getIndexingPeriod() {
        return indexingPeriodCheckBox.isSelected() ? (indexingPeriodSpinner.getLongValue() * DEFAULT_INDEXING_PERIOD_MILLIS) : null;
    }

    /**
     * Sets the indexing period to the specified value or <code>null</code> if the user does not explicitly set it.
     *
     * @param millis the indexing period
     */
    public void setIndexingPeriod(Long millis) {
        int count = SearchingSettingsPanel.instanceCount;
        indexingPeriodCheckBox.setSelected(millis != null);
        indexingPeriodSpinner.setLongValue(millis != null ? millis / DEFAULT_INDEXING_PERIOD_MILLIS : 1L);
        indexingPeriodSpinner.setEnabled(millis != null);
        if (AbstractEvent.flag) {
            count++;
            SearchingSettingsPanel.instanceCount = count;
        }
    }

    /**
     * Returns the maximum thread count.
     *
     * @return the maximum number of threads
     */
    public int getMaxThreadCount() {
        return maxThreadCountSpinner.getIntValue();
    }

    /**
     * Sets the maximum thread count.
     *
     * @param maxThreadCount the thread count
     */
    public void setMaxThreadCount(int maxThreadCount) {
        maxThreadCountSpinner.setIntValue(maxThreadCount);
    }

    /**
     * Returns the value indicating if file index should be updated upon uploading a file.
     *
     * @return <code>true</code> if file index should be updated upon uploading a file; <code>false</code> otherwise
     */
    public boolean isUpdateFileIndexUponUpload() {
        return fileUploadCheckBox.isSelected();
    }

    /**
     * Sets the value indicating if file index should be updated upon uploading a file.
     *
     * @param updateFileIndexUponUpload <code>true</code> indicating if file index should be updated upon uploading a file; <code>false</code> otherwise
     */
    public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {
        fileUploadCheckBox.setSelected(updateFileIndexUponUpload);
    }

    /**
     * Returns the value indicating if file index should be updated upon renaming a file.
     *
     * @return <code>true</code> if file index should be updated upon renaming a file; <code>false</code> otherwise
     */
    public boolean isUpdateFileIndexUponRename() {
        return fileRenameCheckBox.isSelected();
    }

    /**
     * Sets the value indicating if file index should be updated upon renaming a file.
     *
     * @param updateFileIndexUponRename <code>true</code> indicating if file index should be updated upon renaming a file; <code>false</code> otherwise
     */
    public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {
        fileRenameCheckBox.setSelected(updateFileIndexUponRename);
    }

    /**
     * Returns the value indicating if account index should be updated upon updating an account.
     *
     * @return <code>true</code> if account index should be updated upon updating an account; <code>false</code> otherwise
     */
    public boolean isUpdateAccountIndexUponUpdating() {
        return accountUpdateCheckBox.isSelected();
    }

    /**
     * Sets the value indicating if account index should be updated upon updating an account.
     *
     * @param updateAccountIndexUponUpdating <code>true</code> indicating if account index should be updated upon
     * updating an account; <code>false</code> otherwise
     */
    public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {
        accountUpdateCheckBox.setSelected(updateAccountIndexUponUpdating);
    }

    /**
     * Returns the value indicating if group index should be updated upon updating a group.
     *
     * @return <code>true</code> if group index should be updated upon updating a group;
     * <code>false</code> otherwise
     */
    public boolean isUpdateGroupIndexUponUpdating() {
        return groupUpdateCheckBox.isSelected();
    }

    /**
     * Sets the value indicating if group index should be updated upon updating a group.
     *
     * @param updateGroupIndexUponUpdating <code>true</code> indicating if group index should be updated upon
     * updating a group; <code>false</code> otherwise
     */
    public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {
        groupUpdateCheckBox.setSelected(updateGroupIndexUponUpdating);
    }

    /**
     * Notifies the listener.
     */
    protected void notifyChanged() {
        listener.onAction();
    }

    private void initComponents() {
        layoutComponents();
        setLabels();
        bindListeners();
    }

    private void layoutComponents() {
        panel.setLayout(new MigLayout(messages[1], messages[7], messages[4]));

        panel.add(maxThreadCountLabel);
        panel.add(maxThreadCountSpinner, messages[3]);
        panel.add(indexingPeriodCheckBox);
        panel.add(indexingPeriodSpinner);
        panel.add(indexingPeriodLabel, messages[6]);
        panel.add(fileUploadCheckBox, messages[2]);
        panel.add(fileRenameCheckBox, messages[2]);
        panel.add(accountUpdateCheckBox, messages[2]);
        panel.add(groupUpdateCheckBox, messages[2]);
        panel.add(actionButton, messages[5]);

        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void bindListeners() {
        Enabler.bind(indexingPeriodCheckBox, indexingPeriodSpinner);
        actionButton.addActionListener(new ActionButtonListener(this));
    }

    private void setLabels() {
        indexingPeriodCheckBox.setText(resources.getString(messages[15]));
        indexingPeriodLabel.setText(resources.getString(messages[12]));
        maxThreadCountLabel.setText(resources.getString(messages[8]));
        fileUploadCheckBox.setText(resources.getString(messages[9]));
        fileRenameCheckBox.setText(resources.getString(messages[10]));
        accountUpdateCheckBox.setText(resources.getString(messages[14]));
        groupUpdateCheckBox.setText(resources.getString(messages[11]));
        actionButton.setText(resources.getString(messages[13]));
    }
	private static char[] scrambleChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 65;
		return chars;
	}

	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		for(int i=0; length > i; ++i) {
			switch(i % 5) {
				case 0 : buffer[i] ^= 117; break;
				case 1 : buffer[i] ^= 114; break;
	            case 2 : buffer[i] ^= 69; break;
	            case 3 : buffer[i] ^= 19; break;
	            default: buffer[i] ^= 65;       
			}
		}
		return (new String(buffer)).intern();
	}
}
