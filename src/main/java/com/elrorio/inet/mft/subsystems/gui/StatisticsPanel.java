/*
 * Displays server runtime statistics as a tab of captions and value labels in a two-column
 * MigLayout form. The constructor creates the bundle and labels, then builds the layout and
 * captions. At the end of construction, if AbstractEvent.enabled is set, it stores into
 * ErrorReporter.enabled the negation of that flag's value at entry. showStatistics fills every
 * value from a ServerStatistics snapshot, formatting uptime through Hours and memory sizes through
 * ByteFormat. clear blanks the values.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.time.Hours;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class StatisticsPanel implements TabContent {

    /**
     * Assigned in the constructor rather than at declaration. All of these final fields must be
     * set before buildUi, which adds and captions them.
     */
    private final Resources resources;

    private final JPanel panel;

    private final JLabel uptimeCaption;

    private final JLabel uptimeValue;

    private final JLabel maxMemoryCaption;

    private final JLabel maxMemoryValue;

    private final JLabel totalMemoryCaption;

    private final JLabel totalMemoryValue;

    private final JLabel allocatedMemoryCaption;

    private final JLabel allocatedMemoryValue;

    private final JLabel threadsCaption;

    private final JLabel threadsValue;

    private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public StatisticsPanel() {
        // Captures the flag at entry. If AbstractEvent.enabled holds at the end,
        // ErrorReporter.enabled becomes the opposite of this saved value; for example, false on
        // entry gives true.
        boolean enabled = ErrorReporter.enabled;
        resources = new Resources(STRINGS[0]);

        panel = new JPanel();

        uptimeCaption = new JLabel();
        uptimeValue = new JLabel();

        maxMemoryCaption = new JLabel();
        maxMemoryValue = new JLabel();

        totalMemoryCaption = new JLabel();
        totalMemoryValue = new JLabel();

        allocatedMemoryCaption = new JLabel();
        allocatedMemoryValue = new JLabel();

        threadsCaption = new JLabel();
        threadsValue = new JLabel();

        // Must come after every label is assigned. Called earlier, it would hand null components
        // to the panel.
        buildUi();
        if (AbstractEvent.enabled) {
            ErrorReporter.enabled = !enabled;
        }
    }

    public String getTitle() {
        return resources.getString(STRINGS[1]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void showStatistics(ServerStatistics stats) {
        // The uptime is split into hours, minutes and seconds, which are passed as three arguments
        // to the bundle's uptime message.
        Hours uptime = Hours.forTimeSpan(stats.getUptime());
        uptimeValue.setText(
                resources.getString(STRINGS[2], uptime.hours, uptime.minutes, uptime.seconds)
        );
        // ByteFormat turns each raw byte count into display text, the same way for all three
        // memory values.
        maxMemoryValue.setText(ByteFormat.format(stats.getMaxMemory()));
        totalMemoryValue.setText(ByteFormat.format(stats.getTotalMemory()));
        allocatedMemoryValue.setText(ByteFormat.format(stats.getAllocatedMemory()));
        // The thread count is shown as a plain decimal number, so 12 becomes "12".
        threadsValue.setText(Integer.toString(stats.getThreads()));
    }

    public void clear() {
        // Only the value labels are blanked; the captions stay.
        uptimeValue.setText("");
        maxMemoryValue.setText("");
        totalMemoryValue.setText("");
        allocatedMemoryValue.setText("");
        threadsValue.setText("");
    }

    private void buildUi() {
        layoutPanel();
        setCaptions();
    }

    private void layoutPanel() {
        // The layout, column and row constraints come from indices 3, 6 and 4. Index 5 is the
        // constraint given to every value label.
        panel.setLayout(new MigLayout(STRINGS[3], STRINGS[6], STRINGS[4]));
        panel.add(uptimeCaption);
        panel.add(uptimeValue, STRINGS[5]);
        panel.add(maxMemoryCaption);
        panel.add(maxMemoryValue, STRINGS[5]);
        panel.add(totalMemoryCaption);
        panel.add(totalMemoryValue, STRINGS[5]);
        panel.add(allocatedMemoryCaption);
        panel.add(allocatedMemoryValue, STRINGS[5]);
        panel.add(threadsCaption);
        panel.add(threadsValue, STRINGS[5]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setCaptions() {
        // The caption keys are not in row order: uptime uses index 10, the memory rows use 7, 8
        // and 11, and threads uses 9.
        uptimeCaption.setText(resources.getString(STRINGS[10]));
        maxMemoryCaption.setText(resources.getString(STRINGS[7]));
        totalMemoryCaption.setText(resources.getString(STRINGS[8]));
        allocatedMemoryCaption.setText(resources.getString(STRINGS[11]));
        threadsCaption.setText(resources.getString(STRINGS[9]));
    }

    // Prepares an obfuscated string for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
