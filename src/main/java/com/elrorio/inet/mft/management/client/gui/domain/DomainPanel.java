package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class DomainPanel {
    public static boolean verbose;
    final String domainName;
    final String uuid;
    private DomainController controller;
    private final JPanel panel;
    private final JTabbedPane tabbedPane;
    private final JPanel contentPanel;
    private final JLabel titleLabel;
    private final JLabel stateLabel;
    private final JLabel startedTitleLabel;
    private final JLabel startedLabel;
    private final JLabel endedTitleLabel;
    private final JLabel endedLabel;
    private final JLabel threadsTitleLabel;
    private final JLabel threadsLabel;
    private final JLabel activeTitleLabel;
    private final JLabel activeLabel;
    private final JLabel queuedTitleLabel;
    private final JLabel queuedLabel;
    private final JLabel bytesInTitleLabel;
    private final JLabel bytesInLabel;
    private final JLabel bytesOutTitleLabel;
    private final JLabel bytesOutLabel;
    private final JLabel errorsTitleLabel;
    private final JLabel errorsLabel;
    private final JLabel warningsTitleLabel;
    private final JLabel warningsLabel;
    private final JLabel uptimeTitleLabel;
    private final JLabel uptimeLabel;
    private final JButton toggleButton;
    private final JButton pauseButton;
    private final JButton clearButton;
    private final JButton refreshButton;
    final Resources resources;
    DomainState state;
    static final Icon domainIcon;
    private static final String dateFormat;
    private static final String[] strings;

    public DomainPanel(String domainName) {
        this.state = DomainState.STOPPED;
        this.domainName = domainName;
        this.uuid = UUID.randomUUID().toString();
        this.resources = new Resources(strings[34]);
        this.panel = new DomainTreeItem(this);
        this.tabbedPane = new JTabbedPane();
        this.contentPanel = new JPanel();
        this.titleLabel = new JLabel();
        this.stateLabel = new JLabel();
        this.uptimeLabel = new JLabel();
        this.threadsLabel = new JLabel();
        this.queuedLabel = new JLabel();
        this.activeLabel = new JLabel();
        this.bytesInLabel = new JLabel();
        this.bytesOutLabel = new JLabel();
        this.startedTitleLabel = new JLabel();
        this.startedLabel = new JLabel();
        this.endedTitleLabel = new JLabel();
        this.endedLabel = new JLabel();
        this.threadsTitleLabel = new JLabel();
        this.activeTitleLabel = new JLabel();
        this.queuedTitleLabel = new JLabel();
        this.bytesInTitleLabel = new JLabel();
        this.bytesOutTitleLabel = new JLabel();
        this.errorsTitleLabel = new JLabel();
        this.errorsLabel = new JLabel();
        this.warningsTitleLabel = new JLabel();
        this.warningsLabel = new JLabel();
        this.uptimeTitleLabel = new JLabel();
        this.toggleButton = new JButton();
        this.pauseButton = new JButton();
        this.clearButton = new JButton();
        this.refreshButton = new JButton();
        this.buildUi();
        if (AbstractEvent.flipped) {
            verbose = !verbose;
        }

    }

    public void setController(DomainController controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    public JComponent getComponent() {
        return this.panel;
    }

    public void setState(DomainState state) {
        this.state = state;
        this.stateLabel.setText(this.resources.getString(strings[33] + state.name()));
        this.toggleButton.setText(this.resources.getString(state != DomainState.RUNNING && state != DomainState.PAUSED ? strings[23] : strings[31]));
        this.pauseButton.setText(this.resources.getString(state == DomainState.PAUSED ? strings[32] : strings[28]));
        this.pauseButton.setEnabled(state == DomainState.RUNNING || state == DomainState.PAUSED);
        UITools.makeSameWidth(new JComponent[]{this.toggleButton, this.pauseButton, this.clearButton});
    }

    public void setStartTime(Date startTime) {
        this.startedLabel.setText(this.formatDate(startTime));
    }

    public void setEndTime(Date endTime) {
        this.endedLabel.setText(this.formatDate(endTime));
    }

    public void setThreadCount(int count) {
        this.threadsLabel.setText(Integer.toString(count));
    }

    public void setActiveCount(int count) {
        this.activeLabel.setText(Integer.toString(count));
    }

    public void setQueuedCount(int count) {
        this.queuedLabel.setText(Integer.toString(count));
    }

    public void setBytesIn(long eventCount, long countBytes) {
        this.bytesInLabel.setText(this.formatBytes(countBytes, eventCount));
    }

    public void setBytesOut(long eventCount, long countBytes) {
        this.bytesOutLabel.setText(this.formatBytes(countBytes, eventCount));
    }

    public void setErrorCount(Long errorCount, Long errorCountDelta) {
        this.errorsLabel.setText(this.formatBytesPair(errorCount, errorCountDelta));
    }

    public void setWarningCount(Long warningCount, Long warningCountDelta) {
        this.warningsLabel.setText(this.formatBytesPair(warningCount, warningCountDelta));
    }

    public void setUptime(Long uptime, Long uptimeDelta) {
        this.uptimeLabel.setText(this.formatBytesPair(uptime, uptimeDelta));
    }

    protected void onToggle() {
        if (this.state == DomainState.RUNNING || this.state == DomainState.PAUSED) {
            this.controller.stopDomain();
            if (!verbose) {
                return;
            }
        }

        this.controller.startDomain();
    }

    protected void onPause() {
        if (this.state == DomainState.RUNNING) {
            this.controller.pauseDomain();
            if (!verbose) {
                return;
            }
        }

        if (this.state == DomainState.PAUSED) {
            this.controller.resumeDomain();
        }

    }

    protected void onClear() {
        this.controller.confirmRemove();
    }

    protected void onRefresh() {
        this.controller.restartDomain();
    }

    private void buildUi() {
        this.buildSummaryTab();
        this.addTabs();
        this.buildMainLayout();
        this.addListeners();
        this.initTexts();
        this.disablePauseButton();
    }

    private void buildSummaryTab() {
        this.contentPanel.setLayout(new BorderLayout(0, 0));
        this.contentPanel.add(this.createStatsPanel(), strings[8]);
        this.contentPanel.add(this.createButtonPanel(), strings[9]);
    }

    private void addTabs() {
        this.tabbedPane.addTab(this.resources.getString(strings[5]), this.contentPanel);
    }

    private JComponent createStatsPanel() {
        JPanel statsPanel = new JPanel(new MigLayout(strings[3], strings[29], ""));
        statsPanel.add(this.titleLabel);
        statsPanel.add(this.stateLabel, strings[30]);
        statsPanel.add(this.startedTitleLabel);
        statsPanel.add(this.startedLabel, strings[30]);
        statsPanel.add(this.endedTitleLabel);
        statsPanel.add(this.endedLabel, strings[30]);
        statsPanel.add(this.threadsTitleLabel);
        statsPanel.add(this.threadsLabel, strings[30]);
        statsPanel.add(this.activeTitleLabel);
        statsPanel.add(this.activeLabel, strings[30]);
        statsPanel.add(this.queuedTitleLabel);
        statsPanel.add(this.queuedLabel, strings[30]);
        statsPanel.add(this.bytesInTitleLabel);
        statsPanel.add(this.bytesInLabel, strings[30]);
        statsPanel.add(this.bytesOutTitleLabel);
        statsPanel.add(this.bytesOutLabel, strings[30]);
        statsPanel.add(this.errorsTitleLabel);
        statsPanel.add(this.errorsLabel, strings[30]);
        statsPanel.add(this.warningsTitleLabel);
        statsPanel.add(this.warningsLabel, strings[30]);
        statsPanel.add(this.uptimeTitleLabel);
        statsPanel.add(this.uptimeLabel, strings[30]);
        statsPanel.setBorder(UITools.createDataBorder());
        return statsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[3], strings[2], ""));
        buttonPanel.add(this.toggleButton, strings[1]);
        buttonPanel.add(this.pauseButton);
        buttonPanel.add(this.clearButton);
        buttonPanel.add(this.refreshButton, strings[4]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void buildMainLayout() {
        this.panel.setLayout(new BorderLayout(0, 0));
        this.panel.add(this.tabbedPane, strings[8]);
    }

    private void addListeners() {
        this.toggleButton.addActionListener(new ToggleButtonListener(this));
        this.pauseButton.addActionListener(new PauseButtonListener(this));
        this.clearButton.addActionListener(new ClearButtonListener(this));
        this.refreshButton.addActionListener(new RefreshButtonListener(this));
    }

    private void initTexts() {
        this.titleLabel.setText(this.resources.getString(strings[10]));
        this.startedTitleLabel.setText(this.resources.getString(strings[20]));
        this.endedTitleLabel.setText(this.resources.getString(strings[24]));
        this.threadsTitleLabel.setText(this.resources.getString(strings[14]));
        this.activeTitleLabel.setText(this.resources.getString(strings[25]));
        this.queuedTitleLabel.setText(this.resources.getString(strings[13]));
        this.bytesInTitleLabel.setText(this.resources.getString(strings[11]));
        this.bytesOutTitleLabel.setText(this.resources.getString(strings[15]));
        this.errorsTitleLabel.setText(this.resources.getString(strings[22]));
        this.warningsTitleLabel.setText(this.resources.getString(strings[26]));
        this.uptimeTitleLabel.setText(this.resources.getString(strings[27]));
        this.toggleButton.setText(this.resources.getString(strings[23]));
        this.toggleButton.setMnemonic(this.resources.getChar(strings[21]));
        this.pauseButton.setText(this.resources.getString(strings[28]));
        this.pauseButton.setMnemonic(this.resources.getChar(strings[18]));
        this.clearButton.setText(this.resources.getString(strings[17]));
        this.clearButton.setMnemonic(this.resources.getChar(strings[19]));
        this.refreshButton.setText(this.resources.getString(strings[12]));
        this.refreshButton.setMnemonic(this.resources.getChar(strings[16]));
        UITools.makeSameWidth(new JComponent[]{this.toggleButton, this.pauseButton, this.clearButton});
    }

    private void disablePauseButton() {
        this.pauseButton.setEnabled(false);
    }

    private String formatDate(Date date) {
        return date != null ? (new SimpleDateFormat(dateFormat)).format(date) : this.resources.getString(strings[6]);
    }

    String formatBytes(long bytes, long events) {
        return this.resources.getString(strings[0], new Object[]{ByteFormat.format(bytes), events});
    }

    private String formatBytesPair(Long total, Long last) {
        return total != null ? this.resources.getString(strings[7], new Object[]{ByteFormat.format(last), ByteFormat.format(total)}) : this.resources.getString(strings[6]);
    }

    static {
        dateFormat = xorDecode(toXorChars(""));
        strings = new String[]{
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
        domainIcon = new ImageIcon(DomainPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ '\u001e');
        }

        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR key
    private static String xorDecode(char[] chars) {
        int index = 0;
        char[] elements = chars;
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '.';
                    break;
                case 1:
                    key = '\u0003';
                    break;
                case 2:
                    key = 'L';
                    break;
                case 3:
                    key = '\u001b';
                    break;
                default:
                    key = '\u001e';
            }

            elements[index++] = (char)(elements[i] ^ key);
        }

        return (new String(elements)).intern();
    }
}
